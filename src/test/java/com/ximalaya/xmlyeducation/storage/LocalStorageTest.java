/*
 * Exercises the LOCAL-STORAGE database through LocalStorageOpenHelper and a greenDAO DaoSession.
 * One test stores download records beside per-user DownloadBean rows and queries them through a
 * join. The other builds an older database at version 7 and at version 8, then opens it with the
 * current helper to check that the upgrade keeps book rows readable. setUp opens a fresh session
 * before each test.
 */
package com.ximalaya.xmlyeducation.storage;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ximalaya.xmlyeducation.service.download.bean.DownloadBean;
import com.ximalaya.xmlyeducation.storage.databases.CommonDownLoadRecordDao;
import com.ximalaya.xmlyeducation.storage.databases.DaoSession;
import com.ximalaya.xmlyeducation.storage.databases.DatabaseMaster;
import com.ximalaya.xmlyeducation.storage.databases.DownloadBeanDao;
import com.ximalaya.xmlyeducation.storage.download.DownloadRecord;

import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.query.QueryBuilder;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalStorageTest {
    private DaoSession session;

    @Before
    public void setUp() {
        LocalStorageOpenHelper helper = new LocalStorageOpenHelper(RuntimeEnvironment.getApplication());
        session = new DatabaseMaster(helper.getWritableDb()).newSession();
    }

    /**
     * Each call writes a DownloadRecord keyed by key and a DownloadBean whose id is userId, an
     * underscore and key (e.g. 100_1+12+0) and whose resource id is key. Calling it twice with the
     * same key replaces the rows instead of failing.
     */
    private void save(String key, long groupId, int status, long userId) {
        DownloadRecord record = new DownloadRecord();
        record.setId(key);
        record.setGroupContentId(groupId);
        record.setContentType(12);
        record.setStatus(status);
        session.getCommonDownLoadRecordDao().insertOrReplace(record);
        DownloadBean bean = new DownloadBean(userId + "_" + key, userId, 1, key, 0, 12, 0, System.currentTimeMillis());
        session.getDownloadBeanDao().insertOrReplace(bean);
    }

    @Test
    public void recordsAreStoredAndQueriedPerUser() {
        // Two records belong to user 100 with statuses 4 and 1, and one to user 200 with status 4.
        // Only the first matches user 100, group 7 and status 4.
        save("1+12+0", 7, 4, 100);
        save("2+12+0", 7, 1, 100);
        save("3+12+0", 7, 4, 200);

        QueryBuilder<DownloadRecord> qb = session.getCommonDownLoadRecordDao().queryBuilder();
        // The join links each record's primary key to DownloadBean.ResourceId, so the user and
        // enterprise conditions filter records by their owner's bean.
        qb.join(DownloadBean.class, DownloadBeanDao.Properties.ResourceId)
                .where(DownloadBeanDao.Properties.UserId.eq(100L), DownloadBeanDao.Properties.EnterpriseId.eq(1));
        qb.where(CommonDownLoadRecordDao.Properties.GroupContentId.eq(7L), CommonDownLoadRecordDao.Properties.Status.eq(4));
        List<DownloadRecord> done = qb.list();

        assertEquals(1, done.size());
        assertEquals("1+12+0", done.get(0).getId());
        // getRecord() follows the bean's link back to its DownloadRecord, whose status 4 was set
        // by save.
        assertEquals(4, session.getDownloadBeanDao().load("100_1+12+0").getRecord().getStatus());
    }

    /**
     * The database of an older app: today's tables, but the book table without its EXTRA column,
     * holding one book.
     */
    private void createOldDatabase(int version) {
        Context app = RuntimeEnvironment.getApplication();
        // Deleting first makes the helper below create the database anew at the given version,
        // which runs onCreate instead of onUpgrade.
        app.deleteDatabase("LOCAL-STORAGE");
        SQLiteOpenHelper old = new SQLiteOpenHelper(app, "LOCAL-STORAGE", null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // All current tables are created (false means no IF NOT EXISTS), then EXTRA is
                // dropped from BOOK_DB_RECORD to reach the older schema.
                DatabaseMaster.createAllTables(new StandardDatabase(db), false);
                db.execSQL("ALTER TABLE BOOK_DB_RECORD DROP COLUMN EXTRA");
                db.execSQL("INSERT INTO BOOK_DB_RECORD (_id, TITLE, UPDATE_COUNT, TOTAL_COUNT, SCORE, STUDY_TIME, DURATION,"
                        + " LAST_PLAY_LOC, PROGRESS, RECORD_TIME) VALUES (?, ?, 0, 3, 0, 0, 0, 0, 0, 0)", new Object[]{5L, "旧书"});
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // Opening the database creates it at this version. Closing it then lets
        // LocalStorageOpenHelper open and upgrade the same file.
        old.getWritableDatabase();
        old.close();
    }

    @Test
    public void anUpgradeFromVersion7Or8KeepsTheBooksAndGivesThemTheExtraColumn() {
        // Each pass rebuilds the old database, so versions 7 and 8 are each upgraded from the same
        // starting state.
        for (int version : new int[]{7, 8}) {
            createOldDatabase(version);
            LocalStorageOpenHelper helper = new LocalStorageOpenHelper(RuntimeEnvironment.getApplication());
            DaoSession upgraded = new DatabaseMaster(helper.getWritableDb()).newSession();
            // Loading book 5 through the Dao reads the book table with its current columns, so it
            // passes only if the row survived and EXTRA was added back.
            assertEquals("旧书", upgraded.getBookDbRecordDao().load(5L).getTitle());
            helper.close();
        }
    }

}
