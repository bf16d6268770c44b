/*
 * Narrows the generic fetcher to HTTP requests that produce HTTP responses.
 */
package com.ximalaya.ting.android.request.http;

import com.ximalaya.ting.android.request.Fetcher;

public interface HttpFetcher extends Fetcher<HttpRequest, HttpResponse> {

}
