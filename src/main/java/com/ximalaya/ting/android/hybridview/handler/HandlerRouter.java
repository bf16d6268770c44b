/*
 * Process-wide registry one level above HandlerManager. It maps namespaces to HandlerManager
 * classes, creates each one lazily, and lets a HandlerFactory wrap it in a
 * DelegatingHandlerManager before caching. init creates the singleton and registers the page,
 * localStorage and ui managers; getInstance returns null until init has run.
 */
package com.ximalaya.ting.android.hybridview.handler;

import com.ximalaya.ting.android.hybridview.keyboard.HideKeyboardRegistrar;
import com.ximalaya.ting.android.hybridview.handler.page.PageHandler;
import com.ximalaya.ting.android.hybridview.handler.storage.LocalStorageHandler;

import java.util.HashMap;

public class HandlerRouter {
    private HandlerFactory factory;
    private static HandlerRouter instance;

    public static HandlerRouter getInstance() {
        return instance;
    }

    /*
     * 每个handler实现一个协议的处理
     */
    private HashMap<String, HandlerManager> handlers = new HashMap<>();
    private HashMap<String, Class<? extends HandlerManager>> handlerClasses = new HashMap<>();

    private HandlerRouter() {

    }

    /**
     * Returns the cached entry rather than the local variable, so the caller gets the delegate
     * when the factory wrapped the manager. Null when no class is registered or construction
     * failed.
     */
    public HandlerManager getHandler(String namespace) {
        HandlerManager handler = handlers.get(namespace);
        if (handler == null) {
            try {
                if (handlerClasses.containsKey(namespace)) {
                    handler = handlerClasses.get(namespace).newInstance();
                    registerHandler(namespace, handler);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return handlers.get(namespace);
    }

    public void registerHandlerClass(String namespace, Class<? extends HandlerManager> handlerClass) {
        handlerClasses.put(namespace, handlerClass);
        handlers.remove(namespace); // explicitly remove the instance
    }

    /**
     * A null handler is ignored; the factory also wraps managers registered directly through this
     * method.
     */
    public void registerHandler(String namespace, HandlerManager handler) {
        if (handler != null) {
            if (factory != null) {
                DelegatingHandlerManager delegatingHandler = factory.createDelegate(namespace, handler);
                if (delegatingHandler != null) {
                    handler = delegatingHandler;
                }
            }
            handlers.put(namespace, handler);
        }
    }

    /**
     * Calling init again keeps the instance but replaces the factory and re-registers the three
     * classes. This drops their cached managers, so they are rebuilt and wrapped with the new
     * factory.
     */
    public static void init(HandlerFactory factory) {
        if (instance == null) {
            instance = new HandlerRouter();
        }
        instance.factory = factory;
        instance.registerHandlerClass("page", PageHandler.class);
        instance.registerHandlerClass("localStorage", LocalStorageHandler.class);
        instance.registerHandlerClass("ui", HideKeyboardRegistrar.class);
    }
}
