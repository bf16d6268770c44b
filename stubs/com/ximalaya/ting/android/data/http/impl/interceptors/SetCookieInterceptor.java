// Stand-in for SetCookieInterceptor of the maker's HTTP library (not served): an OkHttp interceptor
// that keeps every Set-Cookie of a response in Android's CookieManager under the request's URL.
package com.ximalaya.ting.android.data.http.impl.interceptors;

import android.content.Context;
import android.webkit.CookieManager;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Response;

public class SetCookieInterceptor implements Interceptor {

    public SetCookieInterceptor(Context context) {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        List<String> cookies = response.headers("Set-Cookie");
        if (!cookies.isEmpty()) {
            CookieManager cookieManager = CookieManager.getInstance();
            String url = chain.request().url().toString();
            for (String cookie : cookies) {
                cookieManager.setCookie(url, cookie);
            }
            cookieManager.flush();
        }
        return response;
    }
}
