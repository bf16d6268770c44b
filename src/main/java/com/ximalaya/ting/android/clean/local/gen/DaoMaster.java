/*
 * Entry point of the HTTP cache schema at version 1. It registers both DAO classes so sessions can
 * build them, and offers static creation and dropping of both tables. OpenHelper creates the
 * tables when the database file is new. DevOpenHelper, on a version change, drops both tables,
 * losing every cached row, and recreates them. newSession uses a session-wide identity scope
 * unless another type is given.
 */
package com.ximalaya.ting.android.clean.local.gen;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of the local HTTP cache schema (version 1): knows both DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(Database db, boolean ifNotExists) {
        // The order carries no dependency: neither table references the other.
        CachePersistentHttpBeanDao.createTable(db, ifNotExists);
        CacheFiveMinutesHttpBeanDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        CachePersistentHttpBeanDao.dropTable(db, ifExists);
        CacheFiveMinutesHttpBeanDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        // Registration has to happen here, before any newSession, because each session looks up
        // the configs of both DAO classes in daoConfigMap.
        super(db, SCHEMA_VERSION);
        registerDaoClass(CachePersistentHttpBeanDao.class);
        registerDaoClass(CacheFiveMinutesHttpBeanDao.class);
    }

    @Override
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // ifNotExists is false because onCreate runs only on a new database, where neither
            // table exists yet.
            createAllTables(db, false);
        }
    }

    /**
     * Drops and recreates all tables on upgrade; the cache can be refetched.
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // ifExists is true so a missing table does not stop the upgrade. onCreate then
            // rebuilds both tables empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
