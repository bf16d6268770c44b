package com.ximalaya.ting.android.request.http.client;

import android.util.Pair;

import com.ximalaya.ting.android.request.http.CachePolicy;

import java.io.InputStream;
import java.util.List;

import okhttp3.MediaType;

/**
 * Sends a stream as the request body with the given content type. Never cached.
 */
public class UploadRequest extends ApiRequest {

    public UploadRequest(String url, String method, String contentType, InputStream content,
                         Class<?> responseType, List<Pair<String, String>> headers) {
        super(url, method, CachePolicy.DISABLED, responseType);
        this.mediaType = MediaType.parse(contentType);
        this.inputStream = content;
        this.headers = headers;
    }
}
