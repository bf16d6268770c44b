/*
 * Hook through which HandlerRouter may wrap each registered HandlerManager; a null result keeps
 * the manager unwrapped.
 */
package com.ximalaya.ting.android.hybridview.handler;

public interface HandlerFactory {
    DelegatingHandlerManager createDelegate(String namespace, HandlerManager handler);
}
