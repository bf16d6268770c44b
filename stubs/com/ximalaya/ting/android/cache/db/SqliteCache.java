// Stand-in for the maker's unserved cache library class cache.db.SqliteCache: a cache of byte
// payloads in one SQLite table, keyed by URL, with the save time and the request's cache policy.
package com.ximalaya.ting.android.cache.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.ximalaya.ting.android.cache.Cache;
import com.ximalaya.ting.android.cache.CacheEntry;
import com.ximalaya.ting.android.request.KeyProvider;
import com.ximalaya.ting.android.request.RequestListener;
import com.ximalaya.ting.android.request.http.HttpRequest;

import java.nio.charset.StandardCharsets;

public class SqliteCache implements Cache {
    private final SQLiteDatabase db;
    private final String table;

    public SqliteCache(SQLiteDatabase db, String table) {
        this.db = db;
        this.table = table;
        if (db != null) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table
                    + " (url TEXT PRIMARY KEY, timestamp INTEGER, policy INTEGER, payload BLOB)");
        }
    }

    /**
     * Never null: a missing entry comes back with timestamp 0 and no bytes.
     */
    public CacheEntry getCached(KeyProvider key) {
        if (db != null && key != null && key.getUrl() != null) {
            try (Cursor cursor = db.query(table, new String[]{"timestamp", "payload"}, "url = ?",
                    new String[]{key.getUrl()}, null, null, null)) {
                if (cursor.moveToFirst()) {
                    return new BasicCacheEntry(cursor.getLong(0), cursor.getBlob(1), null);
                }
            }
        }
        return new BasicCacheEntry(0L, null, null);
    }

    @Override
    public CacheEntry execute(KeyProvider key) {
        return getCached(key);
    }

    /**
     * Stores byte arrays and strings; other values are refused.
     */
    @Override
    public boolean put(KeyProvider key, Object value, long cacheTimeStamp) {
        if (db == null || key == null || key.getUrl() == null) {
            return false;
        }
        byte[] payload;
        if (value instanceof byte[]) {
            payload = (byte[]) value;
        } else if (value instanceof String) {
            payload = ((String) value).getBytes(StandardCharsets.UTF_8);
        } else {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("url", key.getUrl());
        values.put("timestamp", cacheTimeStamp);
        values.put("policy", key instanceof HttpRequest ? ((HttpRequest) key).getCachePolicy().ordinal() : -1);
        values.put("payload", payload);
        return db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    @Override
    public void load(KeyProvider key, RequestListener<KeyProvider, CacheEntry> listener) {
        loadWithOption(key, listener, false);
    }

    @Override
    public void loadWithOption(KeyProvider key, RequestListener<KeyProvider, CacheEntry> listener, boolean withoutCacheFirst) {
        listener.onStart(key);
        CacheEntry entry = execute(key);
        if (entry.getBody() != null) {
            listener.onSuccess(key, entry);
        } else {
            listener.onFailure(key, entry);
        }
    }

    /**
     * Rows saved for requests of the given cache policy (its ordinal).
     */
    public int count(int cachePolicy) {
        if (db == null) {
            return 0;
        }
        return (int) DatabaseUtils.queryNumEntries(db, table, "policy = ?", new String[]{String.valueOf(cachePolicy)});
    }

    /**
     * Keeps the newest maxCount rows.
     */
    public void trim(int maxCount) {
        if (db == null) {
            return;
        }
        db.execSQL("DELETE FROM " + table + " WHERE url NOT IN (SELECT url FROM " + table
                + " ORDER BY timestamp DESC LIMIT ?)", new Object[]{maxCount});
    }
}
