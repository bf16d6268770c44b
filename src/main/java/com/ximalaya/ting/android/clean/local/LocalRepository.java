/*
 * Keeps cached HTTP response bodies in a SQLite database named "PersistentCache", in two tables: a
 * persistent table and a five-minute table whose entries expire. The four read and write routines
 * run on one "cache-repository" HandlerThread, where CacheHandler picks the routine from the
 * message code and its WriteInfo or ReadInfo payload. A read hands an okhttp3.Callback either a
 * synthetic 200 Response built from the stored bytes or an IOException. The single instance comes
 * from getInstance, and the database is opened lazily through DbHolder the first time any DAO is
 * needed.
 */
package com.ximalaya.ting.android.clean.local;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.Preconditions;
import android.text.TextUtils;

import com.ximalaya.ting.android.clean.local.bean.CacheFiveMinutesHttpBean;
import com.ximalaya.ting.android.clean.local.bean.CachePersistentHttpBean;
import com.ximalaya.ting.android.clean.local.gen.CacheFiveMinutesHttpBeanDao;
import com.ximalaya.ting.android.clean.local.gen.CachePersistentHttpBeanDao;
import com.ximalaya.ting.android.clean.local.gen.DaoMaster;
import com.ximalaya.ting.android.clean.local.gen.DaoSession;
import com.ximalaya.ting.android.db.DaoProvider;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 本地存储缓存管理
 */
public class LocalRepository {
    /**
     * Message codes for CacheHandler: writes expect a WriteInfo in msg.obj and reads expect a
     * ReadInfo.
     */
    private static final int MSG_PERSISTENT_WRITE = 10;
    private static final int MSG_PERSISTENT_READ = 11;
    private static final int MSG_FIVE_MIN_WRITE = 12;
    private static final int MSG_FIVE_MIN_READ = 13;

    /**
     * cacheName = PersistentCache
     */
    private DbHolder dbHolder;
    private Lock lock = new ReentrantLock();
    /**
     * volatile so that the double-checked locking in getInstance never sees a partly built
     * instance.
     */
    private static volatile LocalRepository instance;
    private Context context;
    /**
     * Bound to the worker thread's looper, so every message it handles runs on that one thread,
     * one at a time.
     */
    private Handler handler;

    /**
     * Fails at once if context is null, with the given message.
     */
    private LocalRepository(Context context) {
        android.support.v4.util.Preconditions.checkNotNull(context,
                "init localRepository should not be null");
        // Keeps only the application context, so the process-wide singleton holds no shorter-lived
        // context such as an Activity.
        this.context = context.getApplicationContext();

        // The worker thread must be started before getLooper can return a looper for the handler.
        HandlerThread cacheDataWorker = new HandlerThread("cache-repository");
        cacheDataWorker.start();
        handler = new CacheHandler(cacheDataWorker.getLooper());
    }

    /**
     * The context matters only on the first call, when the instance is created; later calls ignore
     * it and return the same object.
     */
    public static LocalRepository getInstance(Context context) {
        if (instance == null) {
            // 双重检测单例模式
            synchronized (LocalRepository.class) {
                if (instance == null) {
                    instance = new LocalRepository(context);
                }
            }
        }
        return instance;
    }

    /**
     * Opens the database on first use, so building the singleton does no disk work; read, write
     * and clearAll all reach the DAOs through here.
     */
    private DbHolder getDbHolder() {
        if (dbHolder == null) {
            dbHolder = new DbHolder(context, "PersistentCache");
        }
        return dbHolder;
    }

    private CachePersistentHttpBeanDao getPersistentDao() {
        DbHolder dbHolder = getDbHolder();
        return dbHolder.getDao(CachePersistentHttpBean.class);
    }

    private CacheFiveMinutesHttpBeanDao getFiveMinutesDao() {
        DbHolder dbHolder = getDbHolder();
        return dbHolder.getDao(CacheFiveMinutesHttpBean.class);
    }

    /**
     * Loads the row keyed by url and passes a synthetic response to callback; maxAge takes no part
     * in the lookup here. A null callback makes this a no-op, and an empty url or a missing row
     * gives onFailure with an IOException.
     */
    private void readPersistent(String url, long maxAge, okhttp3.Callback callback) {
        if (callback == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            callback.onFailure(null, new IOException("没有缓存"));
            return;
        }

        CachePersistentHttpBean httpCacheBean = getPersistentDao().load(url);
        if (httpCacheBean == null) {
            callback.onFailure(null, new IOException("没有缓存"));
            return;
        }
        // The response carries the stored bytes with no media type, a placeholder request URL,
        // HTTP/1.1, code 200 and message "local", and the Call argument passed to the callback is
        // null.
        Response.Builder builder = new Response.Builder();
        ResponseBody body = ResponseBody.create((MediaType) null, httpCacheBean.getContent());
        builder.body(body);
        Request request = new Request.Builder().url("http://local").build();
        builder.request(request);
        builder.protocol(Protocol.HTTP_1_1);
        builder.code(HttpURLConnection.HTTP_OK);
        builder.message("local");
        Response response = builder.build();
        // onResponse may throw IOException, and it is only printed so that the worker thread keeps
        // running.
        try {
            callback.onResponse(null, response);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like readPersistent, but an entry whose stored time lags maxAge by more than 300000 is
     * deleted and reported as a miss.
     */
    private void readFiveMinutes(String url, long maxAge, okhttp3.Callback callback) {
        if (callback == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            callback.onFailure(null, new IOException("没有缓存"));
            return;
        }
        CacheFiveMinutesHttpBean fiveMinutesBean = getFiveMinutesDao().load(url);
        if (fiveMinutesBean == null) {
            callback.onFailure(null, new IOException("没有缓存"));
            return;
        }

        // For example, maxAge 1000000 and a stored time of 600000 give 400000, which is over
        // 300000, so the row is removed and onFailure is called; a difference of exactly 300000
        // still returns the entry.
        long tem = maxAge - fiveMinutesBean.getTime();
        if (tem > 300000L) {
            // 超过了缓存时间
            getFiveMinutesDao().deleteByKey(url);
            callback.onFailure(null, new IOException("没有缓存"));
            return;
        }
        Response.Builder builder = new Response.Builder();
        ResponseBody body = ResponseBody.create((MediaType) null, fiveMinutesBean.getContent());
        builder.body(body);
        Request request = new Request.Builder().url("http://local").build();
        builder.request(request);
        builder.protocol(Protocol.HTTP_1_1);
        builder.code(HttpURLConnection.HTTP_OK);
        builder.message("local");
        Response response = builder.build();
        try {
            callback.onResponse(null, response);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a bean from the arguments, optionally clears earlier rows for the same url, trims the
     * table, and then stores the bean.
     */
    private void writePersistent(String url, boolean force, String tagCache, long cacheMaxAge,
            byte[] content) {
        // step 1. create httpCacheBean
        CachePersistentHttpBean cacheBean = new CachePersistentHttpBean();
        cacheBean.setUrl(url);
        // The Time column holds cacheMaxAge, which is the value trimming sorts by.
        cacheBean.setTime(cacheMaxAge);
        cacheBean.setContent(content);

        // step 2. whether this tag need to force insert database.
        if (force && TextUtils.isEmpty(tagCache)) {
            // remove all data with special url to stick the data be the valid data for this tag
            List<CachePersistentHttpBean> removeBeans = getPersistentDao().queryBuilder()
                    .where(CachePersistentHttpBeanDao.Properties.Url.eq(url)).list();
            if (removeBeans != null && !removeBeans.isEmpty()) {
                getPersistentDao().deleteInTx(removeBeans);
            }
        }

        // step 3. set tag to table
        if (!TextUtils.isEmpty(tagCache)) {
            cacheBean.setTag(tagCache);
        }

        // For example, 1030 rows give 6, so the 6 rows with the smallest Time are deleted before
        // the insert.
        if (getPersistentDao().count() > 1024) {
            // clip the table to 1024 rows
            long tem = getPersistentDao().count() - 1024;
            List<CachePersistentHttpBean> removeBeans = getPersistentDao().queryBuilder()
                    .orderAsc(CachePersistentHttpBeanDao.Properties.Time).limit((int) tem).build().list();
            if (removeBeans != null && !removeBeans.isEmpty()) {
                getPersistentDao().deleteInTx(removeBeans);
            }
        }

        // Replaces any existing row that has the same key, so a url that is already cached does
        // not add a second row.
        getPersistentDao().insertOrReplace(cacheBean);
    }

    /**
     * Same steps as writePersistent on the five-minute table, except that tagCache only affects
     * the forced clear and is never stored.
     */
    private void writeFiveMinutes(String url, boolean force, String tagCache, long cacheMaxAge,
            byte[] content) {
        CacheFiveMinutesHttpBean cacheBean = new CacheFiveMinutesHttpBean();
        cacheBean.setUrl(url);
        cacheBean.setTime(cacheMaxAge);
        cacheBean.setContent(content);

        // step 2. whether this tag need to force insert database.
        if (force && TextUtils.isEmpty(tagCache)) {
            // remove all data with special url to stick the data be the valid data for this tag
            List<CacheFiveMinutesHttpBean> removeBeans = getFiveMinutesDao().queryBuilder()
                    .where(CacheFiveMinutesHttpBeanDao.Properties.Url.eq(url)).list();
            if (removeBeans != null && !removeBeans.isEmpty()) {
                getFiveMinutesDao().deleteInTx(removeBeans);
            }
        }

        if (getFiveMinutesDao().count() > 1024) {
            // clip the table to 1024 rows
            long tem = getFiveMinutesDao().count() - 1024;
            List<CacheFiveMinutesHttpBean> removeBeans = getFiveMinutesDao().queryBuilder()
                    .orderAsc(CacheFiveMinutesHttpBeanDao.Properties.Time).limit((int) tem).build().list();
            if (removeBeans != null && !removeBeans.isEmpty()) {
                getFiveMinutesDao().deleteInTx(removeBeans);
            }
        }

        getFiveMinutesDao().insertOrReplace(cacheBean);
    }

    /**
     * Runs directly on the caller's thread instead of going through the handler, and empties both
     * tables.
     */
    public void clearAll() {
        getPersistentDao().deleteAll();
        getFiveMinutesDao().deleteAll();
    }

    /**
     * Owns the greenDAO stack for one database name; the DAOs it hands out all share one session.
     */
    class DbHolder implements DaoProvider {
        private DaoMaster.DevOpenHelper helper;
        private SQLiteDatabase database;
        private DaoMaster daoMaster;
        private DaoSession daoSession;
        private Context context;

        DbHolder(Context context, String cacheName) {
            helper = new DaoMaster.DevOpenHelper(context.getApplicationContext(),
                    cacheName, null);
            // The writable database is opened in the constructor, so the first DAO access pays the
            // cost of opening it or creating it.
            database = helper.getWritableDatabase();
            daoMaster = new DaoMaster(database);
            daoSession = daoMaster.newSession();
            this.context = context.getApplicationContext();
        }

        @Override
        public <T> T getDao(Class<?> clz) {
            // Unchecked cast to whatever type the caller expects; a class that the session does
            // not know fails inside daoSession.getDao.
            return (T) daoSession.getDao(clz);
        }
    }

    /**
     * Dispatches on msg.what to the four cache operations; a null payload is skipped, and unknown
     * codes are ignored.
     */
    class CacheHandler extends Handler {
        CacheHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PERSISTENT_WRITE:
                    WriteInfo persistentWriteInfo = (WriteInfo) msg.obj;
                    if (persistentWriteInfo != null) {
                        writePersistent(persistentWriteInfo.getUrl(), persistentWriteInfo.isForce(),
                                persistentWriteInfo.getTagCache(), persistentWriteInfo.getCacheMaxAge(),
                                persistentWriteInfo.getContent());
                    }
                    break;
                case MSG_PERSISTENT_READ:
                    ReadInfo persistentReadInfo = (ReadInfo) msg.obj;
                    if (persistentReadInfo != null) {
                        readPersistent(persistentReadInfo.getUrl(), persistentReadInfo.getMaxAge(),
                                persistentReadInfo.callback);
                    }
                    break;
                case MSG_FIVE_MIN_WRITE:
                    WriteInfo fiveMinutesWriteInfo = (WriteInfo) msg.obj;
                    if (fiveMinutesWriteInfo != null) {
                        writeFiveMinutes(fiveMinutesWriteInfo.getUrl(), fiveMinutesWriteInfo.isForce(),
                                fiveMinutesWriteInfo.getTagCache(), fiveMinutesWriteInfo.getCacheMaxAge(),
                                fiveMinutesWriteInfo.getContent());
                    }
                    break;
                case MSG_FIVE_MIN_READ:
                    ReadInfo fiveMinutesReadInfo = (ReadInfo) msg.obj;
                    if (fiveMinutesReadInfo != null) {
                        readFiveMinutes(fiveMinutesReadInfo.getUrl(), fiveMinutesReadInfo.getMaxAge(),
                                fiveMinutesReadInfo.callback);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Arguments for a write message, unpacked in CacheHandler through its getters.
     */
    class WriteInfo {
        public String url;
        public boolean force;
        public String tagCache;
        public long cacheMaxAge;
        public byte[] content;

        public String getUrl() {
            return url;
        }

        public boolean isForce() {
            return force;
        }

        public String getTagCache() {
            return tagCache;
        }

        public long getCacheMaxAge() {
            return cacheMaxAge;
        }

        public byte[] getContent() {
            return content;
        }
    }

    /**
     * Arguments for a read message; callback has no getter and is read directly as a field.
     */
    class ReadInfo {
        public String url;
        public long maxAge;
        public okhttp3.Callback callback;

        public String getUrl() {
            return url;
        }

        public long getMaxAge() {
            return maxAge;
        }
    }
}
