package com.ximalaya.ting.android.http.impl.core;

import com.ximalaya.ting.android.request.http.HttpRequest;

/**
 * A request the http service can send; the same contract as HttpRequest.
 */
public interface ClientRequest extends HttpRequest {
}
