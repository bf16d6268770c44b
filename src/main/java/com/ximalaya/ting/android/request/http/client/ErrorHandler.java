package com.ximalaya.ting.android.request.http.client;

import com.ximalaya.ting.android.net.client.http.NetClient;

/**
 * Sees every response, with its status, message and parsed body, before the listener does.
 */
public interface ErrorHandler extends NetClient {
    boolean handleResponse(int status, String errMsg, Object result);
}
