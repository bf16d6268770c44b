/*
 * Maps namespace strings to BaseHandler classes and creates one handler per namespace on first
 * use, through its no-argument constructor, then caches it. Both handle methods look the handler
 * up by the action string. The deprecated one returns the handler's response or a failure, while
 * the other passes the result callback to addListener.
 */
package com.ximalaya.ting.android.hybridview.handler;

import com.ximalaya.ting.android.hybridview.HybridContainer;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * HandlerManager是协议的解析、分发的入口，不同的命名空间的协议被映射到不同的handler来处理
 */
public class HandlerManager {

    private static final String DEFAULT_KEY = "a";

    /*
     * 每个handler实现一个协议的处理
     */
    private HashMap<String, BaseHandler> handlers = new HashMap<String, BaseHandler>();
    private HashMap<String, Class<? extends BaseHandler>> handlerClasses = new HashMap<String, Class<? extends BaseHandler>>();

    /**
     * Registering again replaces the class and drops any cached instance, so the next getHandler
     * builds one from the new class.
     */
    public void registerHandlerClass(String namespace, Class<? extends BaseHandler> handlerClass) {
        handlerClasses.put(namespace, handlerClass);
        handlers.remove(namespace); // explicitly remove the instance
    }


    /**
     * 分发工作
     *
     * @param action    命名空间
     * @param comp      请求来源的组件信息
     */
    @Deprecated
    public NativeResponse handle(HybridContainer container, final String action, final JSONObject data,
                                 final Component comp, final String callback) {
        BaseHandler handler = getHandler(action);
        if (handler != null) {
            return handler.handle(container, data, comp, callback);
        }

        // Returned when no class is registered for the namespace or construction failed.
        return NativeResponse.failure();
    }

    public void handle(HybridContainer container, final String action, final JSONObject data, final Component comp, final String callback, BaseHandler.ResultCallback resultCallback) {
        BaseHandler handler = getHandler(action);
        // With no handler the call is dropped and resultCallback is never dispatched.
        if (handler != null) {
            handler.addListener(container, data, resultCallback, comp, callback);
        }
    }

    /**
     * 获取指定handler
     *
     * @param namespace 命名空间
     * @return 指定handler
     */
    public BaseHandler getHandler(String namespace) {
        // Example: the first call for a namespace with a registered class creates and caches an
        // instance, and later calls return that same instance. A missing class or a constructor
        // exception yields null, with the exception only printed.
        BaseHandler handler = handlers.get(namespace);
        if (handler == null) {
            try {
                if (handlerClasses.containsKey(namespace)) {
                    handler = handlerClasses.get(namespace).newInstance();
                    handlers.put(namespace, handler);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return handler;
    }
}
