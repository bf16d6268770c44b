// Stand-in for the maker's unserved cache library interface cache.Cache: a fetcher of cache
// entries by key that can also store values.
package com.ximalaya.ting.android.cache;

import com.ximalaya.ting.android.request.Fetcher;
import com.ximalaya.ting.android.request.KeyProvider;

public interface Cache extends Fetcher<KeyProvider, CacheEntry> {
    boolean put(KeyProvider key, Object value, long cacheTimeStamp);
}
