package com.ximalaya.xmlyeducation;

/**
 * 支持dailog loading的View
 *
 * Model layer -- Presenter layer -- View Layer
 *
 */

public interface LoadingView<T> extends StatusView<T> {

    /**
     * Dialog-style loading, used alongside the in-page status views.
     */
    void showProgressDialog();

    void dismissProgressDialog();

}
