package com.ximalaya.xmlyeducation;

import android.view.View;

/**
 * <p>Fragment状态View
 * <T> 指代M-V-P mode中的Presenter
 * 
 */

public interface StatusView<T> {

    void showLoading();
    void showStatus(int type, int subType, String msg, View.OnClickListener listener);

    void hideStatus();

    void clearStatus();

    /**
     * BasePresenter's constructor calls this before the model's onStart.
     */
    default void attach(T presenter) { setPresenter(presenter); }

    /**
     * The same step under the name most views implement; a view implements one of the two.
     */
    default void setPresenter(T presenter) { attach(presenter); }
}
