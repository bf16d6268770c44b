/*
 * Loads a URL into a WebView, and does nothing when the view reference is null.
 */
package com.ximalaya.ting.android.hybridview.util;

import android.webkit.WebView;

public class WebViewUtil {
    /**
     * WebView 已释放（为 null）时忽略
     */
    public static void loadUrl(WebView webView, String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }
}
