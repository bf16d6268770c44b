/*
 * Gives callers typed DAOs over the LOCAL-STORAGE database. The open helper is built once per
 * process, with double-checked locking on a volatile static field, and is bound to the application
 * rather than the context passed in. Each StorageProvider then opens a writable database with its
 * own DatabaseMaster and DaoSession. getDao looks up the DAO for a class in that session.
 */
package com.ximalaya.xmlyeducation.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ximalaya.ting.android.storage.IStorage;
import com.ximalaya.ting.android.xmlyeducation.basiccore.BaseApplication;
import com.ximalaya.xmlyeducation.storage.databases.DaoSession;
import com.ximalaya.xmlyeducation.storage.databases.DatabaseMaster;

/**
 * @desc：存储对象访问提供者
 */

public class StorageProvider implements IStorage {

    private static volatile LocalStorageOpenHelper instance;
    private SQLiteDatabase database;
    private DatabaseMaster daoMaster;
    private DaoSession daoSession;
    private Context context;

    public StorageProvider(Context context) {
        if (instance == null) {
            synchronized (StorageProvider.class) {
                if (instance == null) {
                    instance = new LocalStorageOpenHelper(BaseApplication.getInstance());
                }
            }
        }
        // Every provider asks the shared helper for the writable database, so any pending upgrade
        // runs on the first construction.
        database = instance.getWritableDatabase();
        daoMaster = new DatabaseMaster(database);
        daoSession = daoMaster.newSession();
        this.context = context;

    }

    /**
     * 根据Class返回对应的DAO
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> T getDao(Class<?> aClass) {
        // The cast is unchecked, so assigning the result to the wrong DAO type fails with a
        // ClassCastException in the caller.
        return (T) daoSession.getDao(aClass);
    }

}
