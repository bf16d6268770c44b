// Stand-in for the maker's unserved HTTP client library interface
// httpclient.request.base.ResponseInterceptor: the error handler the http service calls with each
// response.
package com.ximalaya.ting.android.httpclient.request.base;

import com.ximalaya.ting.android.http.client.core.HttpErrorHandler;

public interface ResponseInterceptor extends HttpErrorHandler {
}
