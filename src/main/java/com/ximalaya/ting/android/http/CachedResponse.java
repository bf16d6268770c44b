/*
 * Extends the basic cache entry with an already decoded payload object, kept beside the raw saved
 * bytes and the metadata that the parent holds.
 */
package com.ximalaya.ting.android.http;

import com.ximalaya.ting.android.cache.db.BasicCacheEntry;

public class CachedResponse extends BasicCacheEntry {
	private Object payload;

	public CachedResponse(long savedTimestamp, byte[] savedPayload, Object payload, Object metadata) {
		super(savedTimestamp, savedPayload, metadata);
		this.payload = payload;
	}
	public Object getPayload() {
		return payload;
	}
}
