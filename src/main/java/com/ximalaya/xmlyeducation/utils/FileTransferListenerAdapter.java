/*
 * Gives RequestListener empty onStart and onProgress bodies, so subclasses of this abstract class
 * implement only the other callbacks.
 */
package com.ximalaya.xmlyeducation.utils;

import com.ximalaya.ting.android.request.http.HttpRequest;
import com.ximalaya.ting.android.request.http.HttpResponse;
import com.ximalaya.ting.android.request.RequestListener;

public abstract class FileTransferListenerAdapter implements RequestListener<HttpRequest, HttpResponse> {
    @Override
    public void onStart(HttpRequest httpRequest) {

    }

    @Override
    public void onProgress(HttpRequest httpRequest, long l, long l1) {

    }
}
