/*
 * A HandlerManager that forwards all four public operations to another manager. HandlerRouter
 * caches one in place of a registered manager when its factory returns one. Because every method
 * forwards, the maps this class inherits stay empty.
 */
package com.ximalaya.ting.android.hybridview.handler;

import com.ximalaya.ting.android.hybridview.HybridContainer;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;

import org.json.JSONObject;

/**
 * 将所有调用转发给被代理的HandlerManager
 */
public class DelegatingHandlerManager extends HandlerManager {

    /**
     * Not set in this class; it must be assigned before any forwarded call.
     */
    protected HandlerManager delegate;

    @Override
    public void registerHandlerClass(String namespace, Class<? extends BaseHandler> handlerClass) {
        delegate.registerHandlerClass(namespace, handlerClass);
    }

    @Override
    public NativeResponse handle(HybridContainer container, String action, JSONObject data,
                                 Component comp, String callback) {
        return delegate.handle(container, action, data, comp, callback);
    }

    @Override
    public void handle(HybridContainer container, String action, JSONObject data, Component comp, String callback, BaseHandler.ResultCallback resultCallback) {
        delegate.handle(container, action, data, comp, callback, resultCallback);
    }

    @Override
    public BaseHandler getHandler(String action) {
        return delegate.getHandler(action);
    }

}
