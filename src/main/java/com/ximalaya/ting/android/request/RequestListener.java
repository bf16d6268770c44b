/*
 * Callbacks reporting the start, byte progress, success or failure of one keyed request.
 */
package com.ximalaya.ting.android.request;

public interface RequestListener<T extends KeyProvider,R extends Result> {
	void onStart(T key);
	void onProgress(T key,long soFarBytes, long totalBytes);
	void onSuccess(T key, R result);
	void onFailure(T key, R error);
}
