/*
 * Adapts RequestFactory.RequestSpec objects to the HTTP client's BaseRequest, and adds a
 * constructor for multipart uploads that passes the body and headers straight to BaseRequest.
 */
package com.ximalaya.xmlyeducation.api;

import android.util.Pair;

import com.ximalaya.ting.android.request.http.CachePolicy;
import com.ximalaya.ting.android.httpclient.request.base.BaseRequest;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

public class UploadRequest extends BaseRequest {
    public UploadRequest(String path, MultipartBody body, Class<?> classType, List<Pair<String, String>> headers) {
        super(path, body, classType, headers);
    }

    public static BaseRequest createRequest(RequestFactory.RequestSpec request) {
        // A spec registered with no response class yields a request built from the path alone,
        // with no response type attached.
        if(request.responseClass!= null) {
            return BaseRequest.withResponseClass(request.getPath(), request.responseClass);
        } else {
            return BaseRequest.withPath(request.getPath());
        }
    }

    /**
     * create request with params, cache disabled
     *
     * @param request request spec
     * @param params  params
     * @return request
     */
    public static BaseRequest createRequestWithParams(RequestFactory.RequestSpec request, Map<String, Object> params) {
        // Reads the path field, which after RequestFactory.getRequest already includes the base
        // URL, and turns caching off; params are passed separately from the path's query.
        return BaseRequest.withParams(request.path, CachePolicy.DISABLED, request.responseClass, params);
    }
}
