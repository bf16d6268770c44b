package com.ximalaya.ting.android.request.http.client.interceptor;

import android.content.Context;
import android.util.Pair;

import java.util.List;

/**
 * Hands every Set-Cookie header of a response to onSetCookie, with the request URL as key.
 */
public abstract class SetCookieInterceptor {
    protected final Context context;

    public SetCookieInterceptor(Context context) {
        this.context = context;
    }

    public void onResponse(String url, List<Pair<String, String>> headers) {
        if (headers == null) {
            return;
        }
        for (Pair<String, String> header : headers) {
            if ("Set-Cookie".equalsIgnoreCase(header.first)) {
                onSetCookie(url, header.second);
            }
        }
    }

    protected abstract void onSetCookie(String key, String value);
}
