/*
 * Abstract RequestListener that gives onStart and onProgress empty bodies, so subclasses implement
 * only the interface's other callbacks and override these two when they need them.
 */
package com.ximalaya.xmlyeducation.config;

import com.ximalaya.ting.android.request.RequestListener;
import com.ximalaya.ting.android.request.http.HttpRequest;
import com.ximalaya.ting.android.request.http.HttpResponse;

/**
 * 默认基类网络请求抽象层 listener ;
 */
public abstract class BaseListener<T extends HttpRequest, H extends HttpResponse> implements RequestListener<T, H> {

    @Override
    public void onStart(T request) {

    }

    @Override
    public void onProgress(T request, long current, long total) {


    }


}
