/*
 * Three callbacks that switch a list footer between loading, no-more and error.
 */
package com.ximalaya.xmlyeducation.widgets.refresh;

public interface FooterStateListener {

    // 显示底部加载更多
    void showLoading();

    // 显示加载完毕
    void showNoMore();

    // 显示加载错误
    void showError();

}
