/*
 * Wraps any cache lookup failure as a checked exception that keeps its cause.
 */
package com.ximalaya.ting.android.hybridview.cache;

public class CacheException extends Exception {
    public CacheException(Throwable e) {
        super(e);
    }
}
