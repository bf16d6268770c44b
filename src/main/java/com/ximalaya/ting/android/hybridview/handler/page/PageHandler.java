/*
 * Implements the "page" bridge service by registering two actions by name in the constructor, so
 * open and close calls are routed to OpenAction and CloseAction. Each action first runs the base
 * listener setup and then reports back through the callback exactly once, whatever the outcome of
 * its work.
 */
package com.ximalaya.ting.android.hybridview.handler.page;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ximalaya.ting.android.hybridview.HybridContainer;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.handler.BaseHandler;
import com.ximalaya.ting.android.hybridview.handler.HandlerManager;

import org.json.JSONObject;

/**
 * "page" 服务：open 用容器打开 args.url，close 关闭所在页面
 */
public class PageHandler extends HandlerManager {
    public PageHandler() {
        registerHandlerClass("open", OpenAction.class);
        registerHandlerClass("close", CloseAction.class);
    }

    public static class OpenAction extends BaseHandler {
        @Override
        public void addListener(HybridContainer container, JSONObject args, ResultCallback callback, Component comp, String url) {
            super.addListener(container, args, callback, comp, url);
            // A missing url argument becomes an empty string and so an empty URI.
            NativeResponse response = container.openPage(new Intent(Intent.ACTION_VIEW, Uri.parse(args.optString("url"))));
            // The container may supply its own response; a null one counts as success.
            callback.dispatch(response != null ? response : NativeResponse.success());
        }
    }

    public static class CloseAction extends BaseHandler {
        @Override
        public void addListener(HybridContainer container, JSONObject args, ResultCallback callback, Component comp, String url) {
            super.addListener(container, args, callback, comp, url);
            Activity activity = container.getActivityContext();
            // Without an activity nothing is closed, yet success is still reported.
            if (activity != null) {
                activity.finish();
            }
            callback.dispatch(NativeResponse.success());
        }
    }
}
