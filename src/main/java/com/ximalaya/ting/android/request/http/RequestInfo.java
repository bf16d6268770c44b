/*
 * A mutable holder for one request, which the HTTP layer reads through the ClientRequest
 * interface. The constructor fixes only the URL and method. The other protected fields are filled
 * by subclasses such as ApiRequest and UploadRequest, since this class offers setters only for
 * URL, headers, body and cache params. Getters hand back the stored references, including the
 * header list and the stream.
 */
package com.ximalaya.ting.android.request.http;

import android.util.Pair;

import com.ximalaya.ting.android.http.impl.core.ClientRequest;

import java.io.InputStream;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * The fields of one HTTP request: URL, method, headers, one kind of body, the type to parse the
 * response into and the cache settings.
 */
public class RequestInfo implements ClientRequest {
    protected String url;
    protected String method;
    protected List<Pair<String, String>> headers;
    protected RequestBody requestBody;
    protected MultipartBody multipartBody;
    /**
     * Body source for streamed uploads; UploadRequest sets it together with mediaType and headers.
     */
    protected InputStream inputStream;
    protected MediaType mediaType;
    protected Class<?> responseType;
    /**
     * Starts as DISABLED, so a request stays uncached unless a subclass sets another policy.
     */
    protected CachePolicy cachePolicy = CachePolicy.DISABLED;
    protected String cacheKey;
    protected List<String> ignoredParams;
    /**
     * Can only be written here; this class has no getter for it.
     */
    protected CacheParams cacheParams;

    public RequestInfo(String url, String method) {
        this.url = url;
        this.method = method;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getMethod() {
        return method;
    }

    @Override
    public void setHeaders(List<Pair<String, String>> headers) {
        this.headers = headers;
    }

    @Override
    public List<Pair<String, String>> getHeaders() {
        return headers;
    }

    @Override
    public RequestBody getRequestBody() {
        return requestBody;
    }

    @Override
    public MultipartBody getMultipartBody() {
        return multipartBody;
    }

    @Override
    public InputStream getInputStream() {
        return inputStream;
    }

    @Override
    public MediaType getMediaType() {
        return mediaType;
    }

    @Override
    public void setBody(RequestBody body) {
        // Replaces only requestBody; multipartBody and inputStream keep whatever was set before.
        this.requestBody = body;
    }

    @Override
    public Class<?> getResponseType() {
        return responseType;
    }

    @Override
    public CachePolicy getCachePolicy() {
        return cachePolicy;
    }

    @Override
    public String getCacheKey() {
        return cacheKey;
    }

    @Override
    public List<String> getIgnoredParams() {
        return ignoredParams;
    }

    @Override
    public void setCacheParams(CacheParams cacheParams) {
        this.cacheParams = cacheParams;
    }
}
