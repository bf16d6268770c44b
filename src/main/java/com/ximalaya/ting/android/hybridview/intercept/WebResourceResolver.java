/*
 * Resolves WebView resource loads for a component: resolveRequest takes the URL from the request
 * and hands it to resolveUrl, which returns null for every input.
 */
package com.ximalaya.ting.android.hybridview.intercept;

import android.annotation.TargetApi;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.ximalaya.ting.android.hybridview.component.Component;

/**
 * 资源拦截处理服务
 */
public class WebResourceResolver {

    /**
     * WebResourceRequest exists only from API 21, hence the annotation; a null request yields
     * null.
     */
    @TargetApi(21)
    public static WebResourceResponse resolveRequest(Component component, WebResourceRequest request) {
        if (request != null) {
            String url = request.getUrl().toString();
            return resolveUrl(component, url);
        }
        return null;
    }

    public static WebResourceResponse resolveUrl(Component component, String url) {
        if(component != null) {
            if(!TextUtils.isEmpty(url)) {

            }
        }
        return null;
    }
}
