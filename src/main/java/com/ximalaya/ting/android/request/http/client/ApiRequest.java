/*
 * Builds requests to the app's API. The constructor stores a cache policy, turning null into
 * DISABLED, and the class the response is parsed into. create makes a GET whose parameters are
 * encoded into the URL query by appendQuery.
 */
package com.ximalaya.ting.android.request.http.client;

import android.net.Uri;

import com.ximalaya.ting.android.request.http.CachePolicy;
import com.ximalaya.ting.android.request.http.RequestInfo;

import java.util.Map;

/**
 * A request to the app's API whose response is parsed into a given class.
 */
public class ApiRequest extends RequestInfo {

    public ApiRequest(String url, String method, CachePolicy cachePolicy, Class<?> responseType) {
        super(url, method);
        // A null policy becomes DISABLED, so getCachePolicy never returns null for these requests.
        this.cachePolicy = cachePolicy != null ? cachePolicy : CachePolicy.DISABLED;
        this.responseType = responseType;
    }

    /**
     * A GET with the params appended to the URL's query.
     */
    public static ApiRequest create(String url, CachePolicy cachePolicy, Class<?> responseType, Map<String, ?> params) {
        return new ApiRequest(appendQuery(url, params), "GET", cachePolicy, responseType);
    }

    protected static String appendQuery(String url, Map<String, ?> params) {
        // With no parameters the URL is returned untouched, without being parsed.
        if (params == null || params.isEmpty()) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return builder.build().toString();
    }
}
