/*
 * Contract for a title bar that sets its title text and shows or hides a back button.
 */
package com.ximalaya.ting.android.hybridview.view;

import android.widget.TextView;

/**
 * 页面标题栏：标题文字和返回按钮
 */
public interface TitleBar {
    void setTitle(String title);

    TextView getTitleTextView();

    void showBack();

    void hideBack();
}
