/*
 * Sends requests through the application's shared HTTP client and turns each asynchronous outcome
 * into a ResultCallback call. request builds a ClientRequest from a relative URL and a parameter
 * map, then enqueues it with a private adapter. The adapter forwards success as the cast response
 * body, and failure as a numeric code plus the name read from the response tag.
 */
package com.ximalaya.xmlyeducation.pages.login;

import com.ximalaya.ting.android.request.http.HttpRequest;
import com.ximalaya.ting.android.request.http.HttpResponse;
import com.ximalaya.ting.android.http.impl.core.ClientRequest;
import com.ximalaya.ting.android.http.HttpClient;
import com.ximalaya.xmlyeducation.api.RequestFactory;
import com.ximalaya.xmlyeducation.api.UploadRequest;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.pages.common.ResultCallback;
import com.ximalaya.xmlyeducation.utils.FileTransferListenerAdapter;

import java.util.Map;

public class ApiRequester {

    private HttpClient httpClient;

    public ApiRequester() {
        // Looked up once per instance from the application's service registry by the key "http",
        // then reused for every request this instance or a subclass sends.
        this.httpClient = (HttpClient) MainApplication.getInstance().getService("http");
    }

    public <T> void request(String relativeUrl, Map<String, Object> params, ResultCallback<T> callback) {
        ClientRequest request =
                UploadRequest.createRequestWithParams(RequestFactory.getRequest(relativeUrl), params);
        // enqueue returns at once and the callback fires later, so callers must not expect a
        // result when request returns.
        httpClient.enqueue(request, new ResponseCallback<>(callback));
    }

    private static class ResponseCallback<T> extends FileTransferListenerAdapter {

        public ResultCallback<T> callback;

        @Override
        public void onFailure(HttpRequest request, HttpResponse response) {
            deliverFailure(request, response);
        }

        @Override
        public void onSuccess(HttpRequest request, HttpResponse response) {
            deliverSuccess(request, response);
        }

        public ResponseCallback(ResultCallback<T> callback) {
            this.callback = callback;
        }

        public void deliverSuccess(HttpRequest httpRequest, HttpResponse httpResponse) {
            // Unchecked cast: the body is handed over as T without any check, so a type mismatch
            // only shows up where the caller uses the value.
            callback.onSuccess((T) httpResponse.getBody());
        }

        public void deliverFailure(HttpRequest httpRequest, HttpResponse httpResponse) {
            HttpResponse.NamedTimestamp tag = httpResponse.getTag();
            // The tag's timestamp is narrowed to int and used as the error code, and its name is
            // used as the message.
            callback.onError((int) tag.getTimestamp(), tag.getName());
        }
    }
}
