package com.ximalaya.ting.android.hybridview;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.ximalaya.ting.android.hybridview.view.TitleView;

/**
 * JsBridge checks isPageAlive() before touching getWebView(), both when posting and again on the
 * main thread.
 */
public interface HybridContainer {
    void addLifeCycleListener(LifeCycleListener lifeCycleListener);
    /**
     * 打开页面，返回 NativeResponse
     * @param intent {@link Intent}
     */
    NativeResponse openPage(Intent intent);


    /**
     * 打开页面并等待结果
     * @param intent {@link Intent}
     * @param callback {@link PageResultCallback}
     */
    void openPageForResult(Intent intent, PageResultCallback callback);

    void postMessage(String msg);

    /**
     * @param js
     * 加载 javascript
     */
    void loadJavascript(String js);

    /**
     * 判断webView 的实际活动性
     */
    boolean isPageAlive();

    /**
     * @return  FragmentActivity
     * hybridWebView 所在的FragmentActivity
     */
    FragmentActivity getActivityContext();

    /**
     * @return  TitleView
     * 绑定到 WebView 的 TitleView
     */
    TitleView getTitleView();

    /**
     * @return
     * 绑定的 WebView
     */
    WebView getWebView();

    String getWebViewLoadedUrl();

    /**
     * 打开新页面的回调
     */
    interface PageResultCallback {}
}
