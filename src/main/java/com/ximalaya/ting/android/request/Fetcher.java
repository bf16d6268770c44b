/*
 * Generic contract for fetching a result by key, asynchronously through a listener or
 * synchronously.
 */
package com.ximalaya.ting.android.request;

public interface Fetcher<T extends KeyProvider,R extends Result> {
    public void load(T t, RequestListener<T,R> listener);

    public void loadWithOption(T t, RequestListener<T,R> listener, boolean withoutCacheFirst);

    public R execute(T t);

}
