// Stand-in for the maker's unserved cache library interface cache.CacheEntry: a cached result with
// the time it was saved.
package com.ximalaya.ting.android.cache;

import com.ximalaya.ting.android.request.Result;

public interface CacheEntry extends Result {
    long getTimestamp();
}
