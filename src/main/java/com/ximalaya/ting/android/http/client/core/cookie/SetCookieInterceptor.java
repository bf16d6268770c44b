package com.ximalaya.ting.android.http.client.core.cookie;

import android.content.Context;

/**
 * The http service's Set-Cookie hook; the same contract as the request layer's interceptor.
 */
public abstract class SetCookieInterceptor extends com.ximalaya.ting.android.request.http.client.interceptor.SetCookieInterceptor {
    public SetCookieInterceptor(Context context) {
        super(context);
    }
}
