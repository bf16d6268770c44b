/*
 * A title bar that also exposes a progress bar and can show or hide itself.
 */
package com.ximalaya.ting.android.hybridview.view;

import android.widget.ProgressBar;

/**
 * 绑定到 HybridView 的标题栏，带页面加载进度条
 */
public interface TitleView extends TitleBar {
    ProgressBar getProgressBar();

    void setVisible(boolean visible);
}
