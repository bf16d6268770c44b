/*
 * Defines schema version 10 of the greenDAO database. It can create every table, and it registers
 * the twelve DAO classes so the base master builds a configuration for each. It also hands out
 * DaoSession objects over the same database. The nested open helper creates the tables when the
 * database file is first made; it is abstract, so a subclass completes it.
 */
package com.ximalaya.xmlyeducation.storage.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 10): knows all DAOs.
*/
public class DatabaseMaster extends AbstractDaoMaster {
    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists false, the statement for a table that already exists fails in SQLite.
        CacheDao.createTable(db, ifNotExists);
        CommonDownLoadRecordDao.createTable(db, ifNotExists);
        BookDbRecordDao.createTable(db, ifNotExists);
        LocalStorageResourceDao.createTable(db, ifNotExists);
        LessonsDbRecordDao.createTable(db, ifNotExists);
        CourseDownloadRecordDao.createTable(db, ifNotExists);
        CourseDbRecordDao.createTable(db, ifNotExists);
        CourseRecordBeanDao.createTable(db, ifNotExists);
        BookRecordBeanDao.createTable(db, ifNotExists);
        LatestPlayRecordBeanDao.createTable(db, ifNotExists);
        LessonRecordBeanDao.createTable(db, ifNotExists);
        DownloadBeanDao.createTable(db, ifNotExists);
    }
    
    public static abstract class DatabaseOpenHelper extends org.greenrobot.greendao.database.DatabaseOpenHelper {
        public DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            // Passes 10 as the version, the same value given to the master, so the platform helper
            // calls onCreate for a new database file and its upgrade path for a file at an older
            // version.
            super(context, name, factory, 10);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version 10");
            createAllTables(db, false);
        }
    }
    
    public DatabaseMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    /**
     * registerDaoClass builds one DaoConfig per class into daoConfigMap, which newSession then
     * hands to each DaoSession.
     */
    public DatabaseMaster(Database db) {
        super(db, 10);
        registerDaoClass(CacheDao.class);
        registerDaoClass(CommonDownLoadRecordDao.class);
        registerDaoClass(BookDbRecordDao.class);
        registerDaoClass(LocalStorageResourceDao.class);
        registerDaoClass(LessonsDbRecordDao.class);
        registerDaoClass(CourseDownloadRecordDao.class);
        registerDaoClass(CourseDbRecordDao.class);
        registerDaoClass(CourseRecordBeanDao.class);
        registerDaoClass(BookRecordBeanDao.class);
        registerDaoClass(LatestPlayRecordBeanDao.class);
        registerDaoClass(LessonRecordBeanDao.class);
        registerDaoClass(DownloadBeanDao.class);
    }
    
    /**
     * The default session uses IdentityScopeType.Session, caching loaded entities per session.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
