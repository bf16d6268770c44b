// Stand-in for the maker's unserved HTTP client library class httpclient.request.base.BaseRequest:
// a request built from a path, a response class, form params or a multipart body.
package com.ximalaya.ting.android.httpclient.request.base;

import android.util.Pair;

import com.ximalaya.ting.android.request.http.CachePolicy;
import com.ximalaya.ting.android.request.http.client.ApiRequest;

import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MultipartBody;

/**
 * Builds requests on ApiRequest: the multipart constructor posts without caching, the two
 * factories make uncached GETs, and withParams posts a form body that skips null values.
 */
public class BaseRequest extends ApiRequest {

    public BaseRequest(String path, MultipartBody body, Class<?> responseType, List<Pair<String, String>> headers) {
        super(path, "POST", CachePolicy.DISABLED, responseType);
        this.multipartBody = body;
        this.headers = headers;
    }

    protected BaseRequest(String path, String method, CachePolicy cachePolicy, Class<?> responseType) {
        super(path, method, cachePolicy, responseType);
    }

    public static BaseRequest withPath(String path) {
        return new BaseRequest(path, "GET", CachePolicy.DISABLED, null);
    }

    public static BaseRequest withResponseClass(String path, Class<?> responseType) {
        return new BaseRequest(path, "GET", CachePolicy.DISABLED, responseType);
    }

    /**
     * A POST with the params as a form body.
     */
    public static BaseRequest withParams(String path, CachePolicy cachePolicy, Class<?> responseType, Map<String, ?> params) {
        BaseRequest request = new BaseRequest(path, "POST", cachePolicy, responseType);
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    form.add(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        request.setBody(form.build());
        return request;
    }
}
