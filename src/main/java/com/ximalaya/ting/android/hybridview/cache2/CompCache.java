/*
 * Stores byte-array cache entries in a SQLite table with one row per key (K) and sub-key (C) pair,
 * each row holding a last-used time T, an expiry time E (0 means none) and the value V.
 * getInstance opens the database file under the app cache directory once. The constructor creates
 * the table, purges rows that have already expired and seeds an in-memory row count, which the
 * insert, remove, delete and clear paths then keep in step. Reads refresh T, so trimming by count
 * or by file size drops the least recently touched rows first. Each operation brackets its work
 * with acquireDatabase and releaseDatabase and reuses compiled statements through CachedStatement.
 */
package com.ximalaya.ting.android.hybridview.cache2;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.ximalaya.ting.android.hybridview.HybridEnv;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

public class CompCache {
	/**
	 * Volatile so the double-checked locking in getInstance never hands out a partly built
	 * instance.
	 */
	private static volatile CompCache sInstance;

	/**
	 * Row count kept in memory so size() needs no COUNT(*) query; it drifts if a write succeeds
	 * but the matching adjustment is skipped.
	 */
	private final AtomicInteger count;
	private SQLiteDatabase database;
	/**
	 * Used both as the monitor that guards the closed flag and as a count of callers currently
	 * holding the database.
	 */
	private final AtomicInteger lock;
	private boolean closed = false;
	private final String tableName;
	private int keyColumn;
	private int timeColumn;
	private int valueColumn;
	private int subKeyColumn;
	private int expireColumn;
	private DatabaseUtils.InsertHelper insertHelper;


	private CachedStatement timestampQuery;
	private CachedStatement deleteStmt;
	private CachedStatement touchStmt;
	private CachedStatement updateValueStmt;

	/**
	 * Holds at most one idle compiled statement: acquire takes it or compiles a fresh one, so
	 * concurrent callers never share a statement, and release parks the first one returned and
	 * closes any extra.
	 */
	private class CachedStatement {
		private final String sql;
		private SQLiteStatement statement;

		public CachedStatement(String sql) {
			this.sql = sql;
		}

		public SQLiteStatement acquire() {
			synchronized (this) {
				if(statement != null) {
					SQLiteStatement t = statement;
					statement = null;
					return t;
				}
			}
			// Compiled outside the monitor so other callers are not blocked while SQLite parses
			// the SQL.
			return database.compileStatement(sql);
		}

		public void release(SQLiteStatement s) {
			synchronized (this) {
				if(statement == null) {
					statement = s;
					return;
				}
			}
			s.close();
		}
	}

	private CompCache(SQLiteDatabase database, String tableName) {
		this.database = database;
		count = new AtomicInteger();
		lock = new AtomicInteger();

		// With no database the instance keeps a null table name and no statements.
		if(database == null) {
			this.tableName = null;
			return;
		}

		this.tableName = tableName;

		// The composite primary key allows one row per key and sub-key, so inserting an existing
		// pair fails and callers must update instead.
		this.database.execSQL("CREATE TABLE IF NOT EXISTS " + this.tableName
				+ " (K TEXT, C TEXT,T INT8, E INT8,V BLOB, PRIMARY KEY (K, C));");

		// E>0 spares rows with no expiry; for example, a row with E=1000 is deleted when the
		// current time is 2000.
		String where = " WHERE E>0 AND E<" + System.currentTimeMillis();
		this.database.execSQL("DELETE FROM " + this.tableName + where);

		Cursor cursor = this.database.rawQuery(
				"SELECT COUNT(*) FROM " + this.tableName, null);
		try {
			if(cursor.moveToFirst())
				this.count.set(cursor.getInt(0));
		} finally {
			cursor.close();
		}

		timestampQuery = new CachedStatement("SELECT T FROM " + this.tableName + " WHERE K=? and C=?");
		deleteStmt = new CachedStatement("DELETE FROM " + this.tableName + " WHERE K=? and C=?");
		touchStmt = new CachedStatement("UPDATE " + this.tableName + " SET T=? WHERE K=? and C=?");
		updateValueStmt  = new CachedStatement("UPDATE " + this.tableName + " SET T=?,V=?,E=? WHERE K=? and C=?");
		insertHelper = new DatabaseUtils.InsertHelper(database, this.tableName);
		keyColumn = insertHelper.getColumnIndex("K");
		timeColumn = insertHelper.getColumnIndex("T");
		valueColumn = insertHelper.getColumnIndex("V");
		subKeyColumn = insertHelper.getColumnIndex("C");
		expireColumn = insertHelper.getColumnIndex("E");
	}

	public static CompCache getInstance() {
		if(sInstance == null) {
			synchronized (CompCache.class) {
				if(sInstance == null) {
					try {
						// On any failure the error is logged and sInstance stays null, so this
						// returns null and the next call tries to open the file again.
						File f = new File(HybridEnv.getApplication().getCacheDir(), "comp_cache.db");
						SQLiteDatabase d = SQLiteDatabase.openOrCreateDatabase(f, null);
						sInstance = new CompCache(d, "comp_cache");
					} catch (Exception e) {
						Log.e("cache", "CompCacheService init failed,cannot open database!");
					}
				}
			}
		}
		return sInstance;
	}

	private SQLiteDatabase acquireDatabase() {
		synchronized (lock) {
			if(closed)
				return null;
			lock.incrementAndGet();
			return database;
		}
	}

	private void releaseDatabase(SQLiteDatabase db) {
		synchronized (lock) {
			lock.decrementAndGet();
		}
	}



	/**
	 * 获得缓存项的时间戳
	 *
	 * @return -1表示不存在
	 */
	public long getTimestamp(String key, String subKey) {
		// simpleQueryForLong throws when no row matches, and the catch turns that into -1, which
		// putWithExpiry reads as "absent".
		SQLiteDatabase d = acquireDatabase();
		if(d == null)
			return -1;
		SQLiteStatement stmt = null;
		try {
			stmt = timestampQuery.acquire();
			stmt.bindString(1, key);
			stmt.bindString(2, subKey);
			return stmt.simpleQueryForLong();
		} catch (Exception e) {
			return -1L;
		} finally {
			if(stmt != null)
				timestampQuery.release(stmt);
			releaseDatabase(d);
		}
	}

	/**
	 * 获得缓存项的值(byte[])
	 *
	 * @return 不存在时返回null
	 */
	public Object get(String key, String subKey) {
		SQLiteDatabase d = acquireDatabase();
		if(d == null)
			return null;
		try {
			Cursor cursor = d
					.rawQuery("SELECT V, E FROM " + tableName + " WHERE K=? and C=?",
							new String[]{key, subKey});
			if(cursor.moveToFirst()) {
				byte[] blob = cursor.getBlob(0);
				long expires = cursor.getLong(1);
				cursor.close();
				// An expired row yields null but stays in the table until the next startup purge
				// or trim.
				if(expires > 0 && expires < System.currentTimeMillis())
					return null;
				// Refreshing T to now marks the entry as recently used, so trimToCount keeps it
				// longer.
				SQLiteStatement stmt = touchStmt.acquire();
				try {
					stmt.bindLong(1, System.currentTimeMillis());
					stmt.bindString(2, key);
					stmt.bindString(3, subKey);
					stmt.executeInsert();
				} finally {
					touchStmt.release(stmt);
				}
				return blob;
			} else {
				cursor.close();
			}
		} catch (Exception e) {
			Log.e("cache", e.getMessage());
		} finally {
			releaseDatabase(d);
		}
		return null;
	}


	public void remove(String key, String subKey) {
		SQLiteDatabase d = acquireDatabase();
		if(d == null)
			return;
		SQLiteStatement stmt = null;
		try {
			stmt = deleteStmt.acquire();
			stmt.bindString(1, key);
			stmt.bindString(2, subKey);
			// The count drops only when a row was actually deleted, so removing a missing key
			// leaves it unchanged.
			if(stmt.executeUpdateDelete() > 0)
				this.count.decrementAndGet();
		} catch (Exception e) {
			Log.e("cache", e.getMessage());
		} finally {
			if(stmt != null)
				deleteStmt.release(stmt);
			releaseDatabase(d);
		}
	}


	public boolean insertValue(String key, String subKey, long expiryMillis, byte[] value, long timestamp) {
		SQLiteDatabase d = acquireDatabase();
		if(d == null)
			return false;
		try {
			// InsertHelper holds shared bound state, so prepare, bind and execute run under its
			// monitor to keep concurrent inserts from mixing values.
			synchronized (insertHelper) {
				this.insertHelper.prepareForInsert();
				this.insertHelper.bind(this.keyColumn, key);
				this.insertHelper.bind(this.timeColumn, timestamp);
				this.insertHelper.bind(this.valueColumn, value);
				this.insertHelper.bind(this.subKeyColumn, subKey);
				this.insertHelper.bind(this.expireColumn, expiryMillis);
				long newRowId = insertHelper.execute();
				// execute returns -1 on failure, for example a duplicate key and sub-key pair.
				if(newRowId < 0)
					return false;
				else
					this.count.incrementAndGet();
			}
		} catch (Exception e) {
			Log.e("cache", e.getMessage());
			return false;
		} finally {
			releaseDatabase(d);
		}
		return true;
	}

	public int size() {
		return count.get();
	}

	public boolean putWithExpiry(String key, String subKey, long expiryMillis, Object value, long timestamp) {
		// Values other than byte[] are not stored and return false.
		if(value instanceof byte[]) {
			if(expiryMillis > 0 && expiryMillis < System.currentTimeMillis()) {
				//该值对象已过期则静默删除而不添加
				remove(key, subKey);
				return false;
			}
			byte[] data = (byte[]) value;
			// A missing row means insert and increment the count; an existing row is updated in
			// place, so the count stays the same.
			if(getTimestamp(key, subKey) < 0) {
				if(insertValue(key, subKey, expiryMillis, data, timestamp))
					return true;
			} else {
				SQLiteDatabase d = acquireDatabase();
				if(d == null)
					return false;
				SQLiteStatement stmt = null;
				try {
					stmt = updateValueStmt.acquire();
					stmt.bindLong(1, timestamp);
					stmt.bindBlob(2, data);
					stmt.bindLong(3, expiryMillis);
					stmt.bindString(4, key);
					stmt.bindString(5, subKey);
					long res = stmt.executeInsert();
					return res >= 0;
				} catch (Exception e) {
					Log.e("cache", e.getMessage());
				} finally {
					if(stmt != null)
						updateValueStmt.release(stmt);
					releaseDatabase(d);
				}
				return false;
			}
		}
		return false;
	}

	public boolean put(String key, String subKey, Object value, long timestamp) {
		return putWithExpiry(key, subKey, 0, value, timestamp);
	}


	/**
	 * 使缓存项数量低于第N项的时间戳(时间戳降序排列)
	 *
	 * @return 清除的项目数
	 */
	public synchronized int trimToCount(int N) {
		SQLiteDatabase d = acquireDatabase();
		if(d == null)
			return 0;
		// Surplus rows: with 1000 rows and N=800 this is 200.
		int count = this.size() - N;
		if(count <= 0) {
			// The early return bypasses the try/finally, so the hold is released here.
			releaseDatabase(d);
			return 0;
		}
		try {
			// OFFSET 200 reads the 201st oldest T; deleteOlderThan then removes rows with a
			// strictly smaller T, which is the 200 oldest, or fewer when several rows share that
			// T.
			Cursor cursor = d.rawQuery("SELECT T FROM " + tableName
					+ " ORDER BY T ASC LIMIT 1 OFFSET " + count, null);
			if(cursor.moveToFirst()) {
				long timestamp = cursor.getLong(0);
				cursor.close();
				return deleteOlderThan(timestamp);
			}
			cursor.close();
		} catch (Exception e) {
			Log.e("cache", e.getMessage());
		} finally {
			releaseDatabase(d);
		}
		return 0;
	}

	/**
	 * 删除所有时间戳小于制定值的缓存项
	 */
	public synchronized int deleteOlderThan(long timestamp) {
		SQLiteDatabase d = acquireDatabase();
		if(d == null)
			return 0;
		try {
			// The count shrinks by the number of rows delete reports.
			int count = d.delete(tableName, "T < " + timestamp, null);
			if(count > 0) {
				this.count.addAndGet(-count);
			}
			return count;
		} catch (Exception e) {
			Log.e("cache", e.getMessage());
			return 0;
		} finally {
			releaseDatabase(d);
		}
	}

	/**
	 * 保证缓存文件长度小于Mbytes
	 */
	public synchronized void trimToSize(long Mbytes) {
		// The limit is compared with getSize, which is the database file length in bytes.
		if(Mbytes <= 0)
			return;
		SQLiteDatabase d = acquireDatabase();
		if(d == null)
			return;
		// Acquiring and releasing at once only checks that the store is open.
		releaseDatabase(d);
		int i = size();
		// Halves the kept row count each round until the file fits: from 1000 rows it trims to
		// 500, then 250, and so on; at one row it clears everything.
		while (i > 0 && getSize() > Mbytes) {
			if(i == 1) {
				clear();
				return;
			}
			i /= 2;
			trimToCount(i);
		}
	}

	public synchronized void trimToDefault() {
		// Caps the store at 800 rows, then at 20 * 1024 * 1024 = 20,971,520 bytes of file.
		trimToCount(800);
		trimToSize(20 * 1024 * 1024);
	}

	public long getSize() {
		SQLiteDatabase d = acquireDatabase();
		if(d == null)
			return 0;
		// An empty store reports 0 without reading the file.
		if(size() == 0) {
			releaseDatabase(d);
			return 0;
		}
		File f = new File(d.getPath());
		if(!f.isFile()) {
			releaseDatabase(d);
			return 0;
		}
		long len = f.length();
		releaseDatabase(d);
		return len;
	}

	/**
	 * 清除所有缓存项
	 */
	public void clear() {
		SQLiteDatabase d = acquireDatabase();
		if(d == null)
			return;
		try {
			// A null where clause deletes all rows, so the count is reset to zero.
			d.delete(tableName, null, null);
			this.count.set(0);
		} catch (Exception e) {
			Log.e("cache", e.getMessage());
		} finally {
			releaseDatabase(d);
		}
	}

}
