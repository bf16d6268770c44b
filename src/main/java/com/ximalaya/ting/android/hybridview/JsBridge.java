/*
 * Routes calls from page JavaScript to native service handlers and sends results back into the
 * WebView. callNative works out the service, action and call mode from the raw message.
 * invokeService then looks up the service's HandlerManager through HandlerRouter; it either
 * returns the handler's answer directly or, for async calls, returns success at once and later
 * delivers the response through callbackJS. callbackJS and loadJavascript post to the main looper
 * and check again that the page is alive before touching the WebView. The single instance exists
 * only after init, which HybridInitializer calls.
 */
package com.ximalaya.ting.android.hybridview;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ximalaya.ting.android.hybridview.exception.BridgeException;
import com.ximalaya.ting.android.hybridview.exception.InvalidParamException;
import com.ximalaya.ting.android.hybridview.exception.ServiceNotFoundException;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.component.io.IoUtils;
import com.ximalaya.ting.android.hybridview.util.HandlerUtils;
import com.ximalaya.ting.android.hybridview.util.WebViewUtil;
import com.ximalaya.ting.android.hybridview.handler.BaseHandler;
import com.ximalaya.ting.android.hybridview.handler.HandlerManager;
import com.ximalaya.ting.android.hybridview.handler.HandlerRouter;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class JsBridge {
    private static JsBridge instance;

    /**
     * Not synchronized; getInstance returns null until this has run.
     */
    public static void init() {
        if (instance == null) {
            instance = new JsBridge();
        }
    }

    public static JsBridge getInstance() {
        return instance;
    }

    private AtomicInteger callIdCounter = new AtomicInteger();

    public NativeResponse callNative(final HybridContainer container, String raw, JSONObject cmd,
                                     final Component component, final String compName) throws ServiceNotFoundException,
            InvalidParamException, BridgeException, JSONException {
        String service;
        String action;
        boolean sync;

        // The literal raw value callNative marks an async call whose service and action sit in the
        // nested cmd object, as in {"cmd":{"service":"s","action":"a"},"key":"k","args":{}}. Any
        // other raw value must itself be JSON naming service and action, and that call is handled
        // synchronously with the whole cmd.
        if ("callNative".equals(raw)) {
            JSONObject cmdObj = cmd.getJSONObject("cmd");

            if (HybridEnv.isDebug())
                Log.i("hybrid-log", cmd.toString());

            service = cmdObj.getString("service");
            action = cmdObj.getString("action");
            sync = false;
        } else {
            JSONObject cmdObj = new JSONObject(raw);
            service = cmdObj.getString("service");
            action = cmdObj.getString("action");
            sync = true;
        }

        return invokeService(container, service, action, cmd, component, compName, sync);
    }

    public NativeResponse invokeService(final HybridContainer container, final String service, final String action, final JSONObject cmd,
                                        final Component comp, final String compName, boolean sync) throws ServiceNotFoundException, InvalidParamException, BridgeException, JSONException {


        // A service with no registered HandlerManager fails in both modes with
        // ServiceNotFoundException before anything runs.
        final HandlerManager handlerManager = HandlerRouter.getInstance().getHandler(service);
        if (handlerManager == null) {
            throw new ServiceNotFoundException(String.format("No suitable service: %1$s, %2$s", service, action), action, service);
        }

        if (sync) {

            if (HybridEnv.isDebug())
                Log.d("comp_hybridbridge", "callNative:" + service + "." + action + " [comp:" + (comp == null ? "" : comp.getName()) + "." + compName + "] [args:" + cmd + "]");

            // Sync mode passes the whole cmd and returns the handler's response unchanged.
            return handlerManager.handle(container, action, cmd, comp, compName);
        }

        // Async mode needs key and args in cmd, otherwise it throws JSONException. Only args reach
        // the handler; key names the JS callback that receives the result.
        final String key = cmd.getString("key");
        final JSONObject args = cmd.getJSONObject("args");

        // The callback holds the container weakly, so a pending async handler does not keep a
        // closed page in memory; a collected or dead container drops the response.
        final WeakReference<HybridContainer> containerRef = new WeakReference<>(container);

        if (HybridEnv.isDebug()) Log.d("comp_hybridbridge", "callNative:" + service + "." + action
                + "async [comps:" + (comp == null ? "" : comp.getName()) + "." + compName + "] [args:" + args + "]");


        handlerManager.handle(container, action, args, comp, compName, new BaseHandler.ResultCallback() {
            @Override
            public void onResult(NativeResponse response) {

                HybridContainer c = containerRef.get();
                if (c == null || !c.isPageAlive()) {
                    Log.w("comp_hybridbridge", "callNative callback:cannot access WebView now, probably already destroyed..");
                    return;
                }

                if (HybridEnv.isDebug()) Log.d("comp_hybridbridge", "callback:" + service + "." + action
                        + " [comps:" + (comp == null ? "" : comp.getName()) + "." + compName + "]");
                callbackJS(c, response, key);

            }
        });

        // Success here only means the call was dispatched; the real result arrives later through
        // callbackJS.
        return NativeResponse.success();
    }

    /**
     * Unlike invokeService, the caller's callback receives the response directly and nothing is
     * sent to the page.
     */
    public void invokeServiceAsync(final HybridContainer container, final String service, final String action, final JSONObject cmd,
                                   final Component comp, final String compName, BaseHandler.ResultCallback resultCallback) throws ServiceNotFoundException, InvalidParamException, BridgeException, JSONException {
        final HandlerManager handlerManager = HandlerRouter.getInstance().getHandler(service);
        if (handlerManager == null) {
            throw new ServiceNotFoundException(String.format("No suitable service: %1$s, %2$s", service, action), action, service);
        }

        handlerManager.handle(container, action, cmd, comp, compName, resultCallback);
    }

    public void callbackJS(final HybridContainer container, final NativeResponse response, final String key) {

        if (container == null)
            return;

        // The WebView is touched only on the main thread. The page may have died between
        // scheduling and running, hence the second liveness check.
        HandlerUtils.post(new Runnable() {
            @Override
            public void run() {
                if (!container.isPageAlive()) {
                    Log.w("comp_hybridbridge", "callbackJS:cannot access WebView now, probably already destroyed..");
                    return;
                }

                String response_json = null;
                // A CachedNativeResponse is sent as its error JSON rather than its toString form.
                if (response instanceof CachedNativeResponse) {
                    response_json = ((CachedNativeResponse) response).buildErrorJson();
                } else {
                    response_json = response.toString();
                }

                String keyLiteral = JSONObject.quote(key).replace("%", "\\u0025");
                WebViewUtil.loadUrl(container.getWebView(), "javascript:YA.callH5(" + keyLiteral + ", " + response_json + ")");
            }
        }, new Handler(Looper.getMainLooper()));

    }

    public void loadJavascript(final HybridContainer container, final String js) {

        if (HybridEnv.isDebug()) Log.d("comp_hybridbridge", "loadJavascript:" + js);

        if (container == null || !container.isPageAlive() || js == null) {
            Log.w("comp_hybridbridge", "loadJavascript:cannot access WebView now, probably already destroyed..");
            return;
        }

        HandlerUtils.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!container.isPageAlive() || container.getWebView() == null) {
                        Log.w("comp_hybridbridge", "loadJavascript:cannot access WebView now, probably already destroyed..");
                        return;
                    }

                    String url = js;
                    // Scripts already starting with javascript are loaded as given; others get the
                    // javascript: prefix, so foo() becomes javascript:foo().
                    if(!js.startsWith("javascript")) {
                        url = "javascript:" + js;
                    }

                    container.getWebView().loadUrl(url);
                } catch (Exception e) {
                    // Any failure on the main thread is logged rather than thrown, since no caller
                    // is left to receive it.
                    Log.e("comp_hybridbridge", "loadJavascript failed..", e);
                }
            }
        }, new Handler(Looper.getMainLooper()));

    }

    /**
     * Reads the bundled ya/ya.js asset on the calling thread and loads it into the page as one
     * javascript: URL. An IOException is only logged, and nothing is injected.
     */
    public void injectJs(final HybridContainer container) {
        InputStream in = null;

        try {
            long startTime = System.currentTimeMillis();
            in = HybridEnv.getApplication().getAssets().open("ya/ya.js");
            String result = IoUtils.readString(in);

            Log.e("comp_hybridbridge", " read time : " + (System.currentTimeMillis() - startTime));

            String js = new StringBuilder().append("javascript:").append(result).toString();
            WebViewUtil.loadUrl(container.getWebView(), js);
            Log.e("comp_hybridbridge", "inject time: " + (System.currentTimeMillis() - startTime));
            Log.e("comp_hybridbridge", "加载----------: " );
        } catch (IOException e) {
            Log.e("comp_hybridbridge", "inject script:'ya/ya.js' failed", e);
        } finally {
            IoUtils.closeQuietly(in);
        }
    }
}
