// Stand-in for the maker's unserved data library class data.http.impl.interceptors.SetCookieInterceptor:
// an OkHttp interceptor that copies every Set-Cookie header of a response into the web view cookie
// store under the request URL.
package com.ximalaya.ting.android.data.http.impl.interceptors;

import android.content.Context;

import com.ximalaya.ting.android.cookie.WebCookieManager;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Response;

public class SetCookieInterceptor implements Interceptor {
    private final Context context;

    public SetCookieInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        List<String> cookies = response.headers("Set-Cookie");
        if (!cookies.isEmpty()) {
            WebCookieManager cookieManager = WebCookieManager.getInstance(context);
            String url = chain.request().url().toString();
            for (String cookie : cookies) {
                cookieManager.setCookie(url, cookie);
            }
            cookieManager.flush();
        }
        return response;
    }
}
