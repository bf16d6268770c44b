/*
 * Contract for the loading and error overlay of a hybrid page. Implementations supply loadPage,
 * loading, status, error and hide. The default methods map the rest onto these: showProgress shows
 * the plain loading state and ignores its numbers, hideProgress does nothing, setRetryListener
 * goes through loadPage and dismiss goes through showStatus.
 */
package com.ximalaya.ting.android.hybridview.view;

import android.view.View;

import com.ximalaya.ting.android.hybridview.component.CompPage;
import com.ximalaya.ting.android.hybridview.component.Component;

/**
 * 页面加载提示：加载中、错误、状态；实现可以是一个 View
 */
public interface TipView {
    /**
     * 提供一个进入页面的入口，点击时由 listener 加载该页面
     */
    void loadPage(Component component, CompPage compPage, View.OnClickListener listener);

    void showLoading();

    void showStatus(int status, long delay);

    /**
     * 200 表示页面正常，提示隐藏
     */
    void showStatus(int status);

    /**
     * @param retryMode 0 不提供重试
     */
    void showError(String errorMsg, int retryMode, int status);

    void hide();

    default void showProgress(int progress, long total) {
        showLoading();
    }

    default void hideProgress() {
    }

    default void setRetryListener(Component component, CompPage compPage, View.OnClickListener listener) {
        loadPage(component, compPage, listener);
    }

    default void dismiss(int status) {
        showStatus(status);
    }
}
