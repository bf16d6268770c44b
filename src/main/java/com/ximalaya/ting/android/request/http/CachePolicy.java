package com.ximalaya.ting.android.request.http;

/**
 * How a request uses the response cache. DISABLED never reads or writes it; NORMAL entries stay
 * usable for five minutes; PERSISTENT and CRITICAL entries live in the persistent table and do not
 * expire.
 */
public enum CachePolicy {
    DISABLED,
    NORMAL,
    PERSISTENT,
    CRITICAL
}
