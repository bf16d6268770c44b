/*
 * OkHttp interceptor that writes each outgoing request URL to LogUtils and then hands the request
 * on down the chain, returning the response it gets back unchanged.
 */
package com.ximalaya.xmlyeducation.network;

import android.content.Context;

import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.LogUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class LogInterceptor implements Interceptor {
    private Context appContext;

    public LogInterceptor(Context context) {
        // Keeps the application context rather than the context that was passed in.
        appContext = context.getApplicationContext();
    }
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        long t1 = System.nanoTime();

        // The %n puts a line separator at the start of the log message, before the URL.
        LogUtils.log("LogIntercepter", String.format("%n 发送请求 %s ", request.url()));
        Response response = chain.proceed(request);

        long t2 = System.nanoTime();

        return response;
    }
}
