/*
 * Caches HTTP results in two tiers. The first is an in-memory LRU of up to 25 CachedResponse
 * objects. The second is two SQLite tables in one httpCache.db file under the app cache directory:
 * table c0 holds PERSISTENT and CRITICAL requests, and c1 holds everything else. Reads go through
 * selectStore to a lazily opened DatabaseCache, which checks memory first, then its table, and
 * copies decoded hits back into memory. Before a lookup or store, the request gets the shared
 * cacheParams and its URL is rewritten by normalizeUrl, so memory keys and table keys agree.
 * Separately, isFresh and recordFetch track when each key was last fetched.
 */
package com.ximalaya.ting.android.http;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;
import android.util.LruCache;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ximalaya.ting.android.cache.Cache;
import com.ximalaya.ting.android.cache.CacheEntry;
import com.ximalaya.ting.android.cache.db.BasicCacheEntry;
import com.ximalaya.ting.android.cache.db.SqliteCache;
import com.ximalaya.ting.android.json.adapter.FloatTypeAdapter;
import com.ximalaya.ting.android.json.adapter.IntegerTypeAdapter;
import com.ximalaya.ting.android.json.adapter.LongTypeAdapter;
import com.ximalaya.ting.android.request.KeyProvider;
import com.ximalaya.ting.android.request.RequestListener;
import com.ximalaya.ting.android.request.http.CachePolicy;
import com.ximalaya.ting.android.request.http.CacheParams;
import com.ximalaya.ting.android.request.http.HttpRequest;
import com.ximalaya.ting.android.request.http.HttpResponse;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HttpCacheService implements Cache {
	static final String logTag = "HttpCacheService";
	private CacheParams cacheParams;
	/**
	 * Holds at most 25 entries, since every entry weighs 1 in the LruCache below.
	 */
	private final MemoryCache memoryCache = new MemoryCache(25);
	/**
	 * Maps a cache key, or the URL when there is none, to the SystemClock.elapsedRealtime of the
	 * last recordFetch; isFresh reads it and recordFetch prunes it.
	 */
	private final HashMap<String, Long> requestTimes = new HashMap<String, Long>(321);
	private DatabaseCache primaryStore;
    private DatabaseCache secondaryStore;

	@Override
	public CacheEntry execute(KeyProvider key) {
		return getCached(key);
	}

	public HttpCacheService(Context context, CacheParams cacheParams) {
		this.context = context;
		this.cacheParams = cacheParams;
	}

	private Context context;

	
	public static File getCacheFile(Context context) {
		return new File(context.getCacheDir(), "httpCache.db");
	}
	
	/**
	 * Counts only the c1 table, and returns 0 until some call routed to that store has opened it.
	 */
	public int getCacheCount(int cachePolicy) {
		if (secondaryStore != null) {
			return secondaryStore.count(cachePolicy);
		} else
			return 0;
	}

	@Override
	public void load(KeyProvider key,
				  RequestListener<KeyProvider, CacheEntry> listener) {
		selectStore(key).load(key, listener);
	}

	public CacheEntry getCached(KeyProvider key) {
		return selectStore(key).execute(key);
	}

	@Override
	public void loadWithOption(KeyProvider key,
				  RequestListener<KeyProvider, CacheEntry> listener,
				  boolean withoutCacheFirst) {
		selectStore(key).loadWithOption(key, listener, withoutCacheFirst);
	}

	/**
	 * Synchronized so concurrent first calls build one store; if opening the database throws, the
	 * error is logged and the store is still built with a null database.
	 */
	private synchronized SqliteCache openPrimary() {
		if (primaryStore == null) {
			final File cacheFile = getCacheFile(this.context);
			SQLiteDatabase db = null;
			try {
				db = SQLiteDatabase.openOrCreateDatabase(cacheFile, null);
			} catch (Exception e) {
				Log.e(logTag,
						"cannot open database "
								+ cacheFile.getAbsolutePath(), e);
			}
			primaryStore = new DatabaseCache(db,
					"c0");
		}
		return primaryStore;
	}

	/**
	 * Same as openPrimary but for table c1; both stores open the same database file.
	 */
	private synchronized SqliteCache openSecondary() {
		if (secondaryStore == null) {
			final File cacheFile = getCacheFile(this.context);
			SQLiteDatabase db = null;
			try {
				db = SQLiteDatabase.openOrCreateDatabase(cacheFile, null);
			} catch (Exception e) {
				Log.e(logTag,
						"cannot open database "
								+ cacheFile.getAbsolutePath(), e);
			}
			secondaryStore = new DatabaseCache(db,
					"c1");
		}
		return secondaryStore;
	}

	/**
	 * Only an HttpRequest whose policy is PERSISTENT or CRITICAL goes to c0; any other key or
	 * policy uses c1.
	 */
	private Cache selectStore(KeyProvider key) {
		if (key instanceof HttpRequest) {
			final HttpRequest request = (HttpRequest) key;
			switch (request.getCachePolicy()) {
			case PERSISTENT:
			case CRITICAL:
				return openPrimary();
			}
		}
		return openSecondary();
	}

	// True while the request was recorded less than five minutes ago.
	boolean isFresh(HttpRequest request) {
		// Mutates the request: sets params and rewrites its URL in place, so the looked-up key is
		// the normalized URL unless the request supplies its own cache key.
		request.setCacheParams(cacheParams);
		normalizeUrl(request);
		String key = request.getCacheKey();
		if (key == null) {
			key = request.getUrl();
		}
		Long timestamp = requestTimes.get(key);
		long nowTime = SystemClock.elapsedRealtime();
		if (timestamp == null) {
			return false;
		} else if (nowTime - timestamp < 300000L - 100L) {
			return true;
		} else {
			requestTimes.remove(key);
			return false;
		}
	}

	/**
	 * Null requests are ignored; the URL is used as it stands, without normalizing, so isFresh
	 * only matches it if it was already normalized or a cache key is set.
	 */
	void recordFetch(HttpRequest hr) {
		if (hr == null) {
			return;
		}
		String key = hr.getCacheKey();
		long nowTime = SystemClock.elapsedRealtime();
		requestTimes.put(key == null ? hr.getUrl() : key, nowTime);
		// The pruning scan runs only when the map holds more than 240 keys.
		if (requestTimes.size() <= 240) {
			return;
		}
		// Uses the same 299900 ms window as isFresh; e.g. now 1000000 gives cutoff 700100, so an
		// entry stamped 700000 is removed and one stamped 700200 stays.
		long lastNeedUpdateTime = nowTime - 300000L + 100L;
		Iterator<Map.Entry<String, Long>> iterator = requestTimes.entrySet()
				.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Long> entry = iterator.next();
			if (entry.getValue().longValue() < lastNeedUpdateTime) {
				iterator.remove();
			}
		}
	}

	/**
	 * An HttpResponse is wrapped with its raw bytes and parsed body and kept only in memory. A
	 * CacheEntry goes to memory, which accepts only CachedResponse instances and returns false
	 * otherwise. Any other value is written to the selected table.
	 */
	@Override
	public boolean put(KeyProvider key, Object value, long cacheTimeStamp) {
		if (value == null)
			return false;
		if (value instanceof HttpResponse) {
			final HttpResponse response = (HttpResponse) value;
			final CachedResponse cached = new CachedResponse(cacheTimeStamp,
					response.getBytes(), response.getBody(), null);
			return memoryCache.put(key, cached, cacheTimeStamp);
		}
		if (value instanceof CacheEntry) {
			return memoryCache.put(key, value, cacheTimeStamp);
		}
		return selectStore(key).put(key, value, cacheTimeStamp);
	}

	// Rewrites the request URL into a cache key: query params named by
	// cacheParams are dropped unless the request lists them ("s" is always dropped).
	private HttpRequest normalizeUrl(HttpRequest r) {
		if (cacheParams == null)
			return r;
		// A request with its own cache key keeps its URL untouched.
		String cachekey = r.getCacheKey();
		if (cachekey != null)
			return r;
		List<String> params = cacheParams.getParamNames();
		List<String> ignoredParams = r.getIgnoredParams();
		Uri uri = Uri.parse(r.getUrl());
		String originalQuery = uri.getQuery();
		StringBuilder paramBuilder = null;
		if (originalQuery != null) {
			final String[] split = originalQuery.split("&");
			int count = 0;
			paramBuilder = new StringBuilder();
			for (String s : split) {
				boolean excluded = false;
				// Matching is by the prefix name=, so a bare name with no = is kept, and the first
				// matching configured name decides.
				for (String p : params) {
					if (s.startsWith(p + "=")) {
						excluded = true;
						if (ignoredParams != null && !p.equals("s")) {
							for (String ignoredP : ignoredParams) {
								if (ignoredP.equals(p)) {
									excluded = false;
									break;
								}
							}
						}
						break;
					}
				}
				if (!excluded) {
					if (count > 0) {
						paramBuilder.append("&");
						paramBuilder.append(s);
					} else {
						paramBuilder.append(s);
					}
					count += 1;
				}
			}
		}
		final StringBuilder builder = new StringBuilder();
		builder.append("http://");
		builder.append(uri.getHost());
		if (uri.getPort() != -1) {
			builder.append(":");
			builder.append(uri.getPort());
		}
		builder.append(uri.getPath());
		if (paramBuilder != null) {
			builder.append("?");
			builder.append(paramBuilder.toString());
		}
		r.setUrl(builder.toString());
		return r;
	}

	/**
	 * Memory tier shared by both tables; its keys come from buildKey, and load and loadWithOption
	 * do nothing here.
	 */
	class MemoryCache implements Cache {
		@Override
		public CacheEntry execute(KeyProvider key) {
			return getCached(key);
		}

		/**
		 * This zero-length array serves only as the monitor that guards lruCache.
		 */
		private final byte[] lock = new byte[0];
		private final LruCache<String, CachedResponse> lruCache;

		public MemoryCache(int initialCapacity) {
			lruCache = new LruCache<String, CachedResponse>(
					initialCapacity) {
				@Override
				protected int sizeOf(String key,
						CachedResponse value) {
					return weigh(key, value);
				};

				protected int weigh(String key, CachedResponse value) {
					return 1;
				};
			};
		}

		public CacheEntry getCached(KeyProvider key) {
			final String cacheKey = buildKey(key);
			synchronized (lock) {
				return lruCache.get(cacheKey);
			}
		}

		/**
		 * HttpRequest keys are normalized first, giving the cache key or else the rewritten URL;
		 * other keys are logged and fall back to getUrl.
		 */
		private String buildKey(KeyProvider key) {
			String cacheKey;
			if (key instanceof HttpRequest) {
				final HttpRequest hr = (HttpRequest) key;
				hr.setCacheParams(cacheParams);
				normalizeUrl(hr);
				cacheKey = hr.getCacheKey();
			} else {
				cacheKey = null;
				Log.e("HttpCacheService",
						"getCacheKey: " + key.getClass().getSimpleName());
			}
			if (cacheKey == null) {
				return key.getUrl();
			}
			return cacheKey;
		}

		@Override
		public boolean put(KeyProvider key, Object payload,
				long cacheTimeStamp) {
			if (payload == null)
				return false;
			// Only CachedResponse payloads are stored; every other type returns false without
			// touching the cache.
			if (!(payload instanceof CachedResponse)) {
				return false;
			}
			final String cacheKey = buildKey(key);
			if (cacheKey == null)
				return false;
			final CachedResponse cached = (CachedResponse) payload;
			synchronized (lock) {
				lruCache.put(cacheKey, cached);
			}
			return true;
		}

		@Override
		public void load(KeyProvider key,
				RequestListener<KeyProvider, CacheEntry> listener) {

		}

		@Override
		public void loadWithOption(KeyProvider key,
				RequestListener<KeyProvider, CacheEntry> listener,
				boolean withoutCacheFirst) {

		}
	}

	class DatabaseCache extends SqliteCache {
		@Override
		public CacheEntry execute(KeyProvider key) {
			return getCached(key);
		}

		public DatabaseCache(SQLiteDatabase db, String table) {
			super(db, table);
		}

		@Override
		public boolean put(KeyProvider key, Object value,
				long cacheTimeStamp) {
			if (key == null)
				return false;
			if (key instanceof HttpRequest) {
				final HttpRequest request = (HttpRequest) key;
				request.setCacheParams(cacheParams);
				return super.put(normalizeUrl(request), value, cacheTimeStamp);
			} else {
				return super.put(key, value, cacheTimeStamp);
			}

		}

		/**
		 * Looks in memory first, then in the table; the key must be an HttpRequest, since it is
		 * cast without a check.
		 */
		@Override
		public CacheEntry getCached(KeyProvider key) {
			final HttpRequest request = (HttpRequest) key;
			request.setCacheParams(cacheParams);
			normalizeUrl(request);
			CacheEntry httpResponse = memoryCache.getCached(request);
			if (httpResponse != null)
				return httpResponse;
			httpResponse = super.getCached(request);
			final long savedTimeStamp = httpResponse.getTimestamp();
			// NORMAL entries expire after 300000 ms of wall-clock time, and a future timestamp
			// (negative interval) also counts as expired; an expired hit returns only its
			// timestamp, with no body.
			if (request.getCachePolicy() == CachePolicy.NORMAL) {
				final long now = System.currentTimeMillis();
				long interval = now - savedTimeStamp;
				if (interval < 0L || interval > 300000L) {
					return new BasicCacheEntry(savedTimeStamp, null, null);
				}
			}
			try {
				Object payload = deserialize((byte[])httpResponse.getBody(),
						request.getResponseType());
				final CachedResponse result = new CachedResponse(savedTimeStamp,
						(byte[])httpResponse.getBody(), payload, null);
				// Decoded hits are copied into memory so the next lookup skips both the database
				// and Gson.
				memoryCache.put(key, result, 0L);
				return result;
			} catch (Throwable e) {
				// On a decode failure, the result keeps the timestamp, has no body and carries the
				// Throwable as its metadata.
				return new CachedResponse(savedTimeStamp, null, null, e);
			}
		}

		/**
		 * Bytes become a string in the platform default charset. With a null class, or when Gson
		 * fails, that raw string is returned instead of an object. Each call builds a new Gson
		 * with the Integer, Long and Float adapters.
		 */
		protected Object deserialize(byte[] payload, Class<?> clazz) {
			String result = new String(payload);
			if (clazz != null) {
				try {
					GsonBuilder gsonb = new GsonBuilder();
					gsonb.registerTypeAdapter(Integer.class,
							new IntegerTypeAdapter());
					gsonb.registerTypeAdapter(Long.class,
							new LongTypeAdapter());
					gsonb.registerTypeAdapter(Float.class,
							new FloatTypeAdapter());
					Gson gson = gsonb.create();
					return gson.fromJson(result, clazz);
				} catch (Throwable e) {
				}
			}
			return result;
		}
	}

}
