/*
 * Supplies parameter names the cache strips from URLs, and per-request parameter pairs.
 */
package com.ximalaya.ting.android.request.http;

import android.util.Pair;

import java.util.List;

public interface CacheParams {
	List<String> getParamNames();
	List<Pair<String,String>> getParams(HttpRequest request);
}
