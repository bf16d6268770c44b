// Stand-in for the maker's unserved cache library class cache.db.BasicCacheEntry: saved time,
// saved bytes (the body) and metadata.
package com.ximalaya.ting.android.cache.db;

import com.ximalaya.ting.android.cache.CacheEntry;

public class BasicCacheEntry implements CacheEntry {
    private final long timestamp;
    private final byte[] payload;
    private final Object metadata;

    public BasicCacheEntry(long timestamp, byte[] payload, Object metadata) {
        this.timestamp = timestamp;
        this.payload = payload;
        this.metadata = metadata;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public Object getBody() {
        return payload;
    }

    @Override
    public Object getMetadata() {
        return metadata;
    }
}
