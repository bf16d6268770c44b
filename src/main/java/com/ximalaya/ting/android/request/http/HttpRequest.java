/*
 * Describes an outgoing HTTP request with OkHttp body types, plus the cache settings the cache
 * service reads. That service calls setCacheParams and then setUrl to rewrite the URL in place, so
 * getUrl may return a normalized form after a cache lookup. A non-null getCacheKey skips that
 * rewrite.
 */
package com.ximalaya.ting.android.request.http;

import android.util.Pair;

import com.ximalaya.ting.android.request.KeyProvider;

import java.io.InputStream;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public interface HttpRequest extends KeyProvider  {
    public String getMethod();
    public void setHeaders(List<Pair<String,String>> headers);
    public List<Pair<String,String>> getHeaders();
    public RequestBody getRequestBody();
    public MultipartBody getMultipartBody();
    public InputStream getInputStream();
    public MediaType getMediaType();
    public void setBody(RequestBody body);
    public Class<?> getResponseType();
    CachePolicy getCachePolicy();
    String getCacheKey();
    List<String> getIgnoredParams();
    void setCacheParams(CacheParams cacheParams);
    void setUrl(String url);
}
