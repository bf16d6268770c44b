package com.ximalaya.xmlyeducation.storage.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.b.a.a.d;
import org.b.a.b_2;

/**
 * Master of DAO (schema version 10): knows all DAOs.
*/
public class DatabaseMaster extends b_2 {
    /** Creates underlying database table using DAOs. */
    public static void createAllTables(org.b.a.a.a db, boolean ifNotExists) {
        // This list must cover the same DAO classes registered in the constructor, or a registered
        // DAO would have no table.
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
    
    public static abstract class DatabaseOpenHelper extends org.b.a.a.b {
        public DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            // Schema version 10 is passed both here and in the DatabaseMaster constructor. The two
            // must change together.
            super(context, name, factory, 10);
        }

        @Override
        public void a(org.b.a.a.a db) {
            // ifNotExists is false, so this expects none of the tables to exist yet.
            Log.i("greenDAO", "Creating tables for schema version 10");
            createAllTables(db, false);
        }
    }
    
    public DatabaseMaster(SQLiteDatabase db) {
        this(new d(db));
    }

    public DatabaseMaster(org.b.a.a.a db) {
        super(db, 10);
        a(CacheDao.class);
        a(CommonDownLoadRecordDao.class);
        a(BookDbRecordDao.class);
        a(LocalStorageResourceDao.class);
        a(LessonsDbRecordDao.class);
        a(CourseDownloadRecordDao.class);
        a(CourseDbRecordDao.class);
        a(CourseRecordBeanDao.class);
        a(BookRecordBeanDao.class);
        a(LatestPlayRecordBeanDao.class);
        a(LessonRecordBeanDao.class);
        a(DownloadBeanDao.class);
    }
    
    /**
     * Every call builds a new DaoSession with its own DAO instances over the same database and
     * config map.
     */
    public DaoSession newSession() {
        return new DaoSession(a_4, org.b.a.b.d.Session, c);
    }
    
}
