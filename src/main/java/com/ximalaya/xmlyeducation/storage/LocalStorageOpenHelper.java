/*
 * Opens the LOCAL-STORAGE database through DatabaseMaster's open helper and migrates it when the
 * version rises. onUpgrade first lets the parent run, then creates any missing tables. For two
 * specific old versions it then copies COURSE_DOWNLOAD_RECORD or BOOK_DB_RECORD rows into memory,
 * drops and recreates that table with the current schema, and reinserts the rows through a fresh
 * DaoSession. Last, it adds the extra column to BOOK_DB_RECORD when hasColumn finds it missing.
 * hasColumn inspects the column names of an empty result instead of reading rows.
 */
package com.ximalaya.xmlyeducation.storage;

import android.content.Context;
import android.database.Cursor;

import com.ximalaya.xmlyeducation.storage.databases.BookDbRecordDao;
import com.ximalaya.xmlyeducation.storage.databases.CourseDownloadRecordDao;
import com.ximalaya.xmlyeducation.storage.databases.DaoSession;
import com.ximalaya.xmlyeducation.storage.databases.DatabaseMaster;
import com.ximalaya.xmlyeducation.storage.download.BookDbRecord;
import com.ximalaya.xmlyeducation.storage.download.CourseDownloadRecord;

import org.greenrobot.greendao.database.Database;

import java.util.ArrayList;

/**
 * @desc：本地存储打开Helper
 */

public class LocalStorageOpenHelper extends DatabaseMaster.DatabaseOpenHelper {
    private static final String DATABASE_NAME = "LOCAL-STORAGE";
    public LocalStorageOpenHelper(Context context) {
        super(context, DATABASE_NAME, null);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
        // Runs before the migration blocks so each current table exists; with the true flag a
        // table already present is left in place, rows included.
        DatabaseMaster.createAllTables(db, true);

        // Runs for any upgrade from version 1, including a jump such as 1 to 3.
        if (oldVersion == 1 && newVersion >= 2) {
            // 读出旧数据，重建表后再写回
            String sql = "SELECT * FROM COURSE_DOWNLOAD_RECORD";
            // Any exception while reading stops the copy, but the rows already read are still
            // written back after the rebuild.
            Cursor cursor = db.rawQuery(sql, null);
            ArrayList<CourseDownloadRecord> lists = new ArrayList<>();

            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        CourseDownloadRecord record = new CourseDownloadRecord();
                        record.courseId = cursor.getLong(
                                cursor.getColumnIndex(CourseDownloadRecordDao.Properties.CourseId.columnName));
                        record.title = cursor.getString(
                                cursor.getColumnIndex(CourseDownloadRecordDao.Properties.Title.columnName));
                        record.intro = cursor.getString(
                                cursor.getColumnIndex(CourseDownloadRecordDao.Properties.Intro.columnName));
                        record.cover = cursor.getString(
                                cursor.getColumnIndex(CourseDownloadRecordDao.Properties.Cover.columnName));
                        record.latestUpdateTime = cursor.getLong(
                                cursor.getColumnIndex(CourseDownloadRecordDao.Properties.LatestUpdateTime.columnName));
                        record.updateCount = cursor.getInt(
                                cursor.getColumnIndex(CourseDownloadRecordDao.Properties.UpdateCount.columnName));
                        record.updateTime = cursor.getLong(
                                cursor.getColumnIndex(CourseDownloadRecordDao.Properties.UpdateTime.columnName));
                        lists.add(record);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The cursor is closed before the table is dropped, however the reading ended.
                    cursor.close();
                }
            }

            // createAllTables above has made sure the table exists, so dropping without IF EXISTS
            // does not fail; from here on, lists holds the only copy of the rows.
            CourseDownloadRecordDao.dropTable(db, false);
            CourseDownloadRecordDao.createTable(db, false);


            if (lists.size() > 0) {
                // A session on the same db handle lets the DAO write rows during the upgrade
                // without reopening the database.
                DatabaseMaster master = new DatabaseMaster(db);
                DaoSession daoSession = master.newSession();
                CourseDownloadRecordDao courseDownloadRecordDao = daoSession.getCourseDownloadRecordDao();

                for (CourseDownloadRecord record : lists) {
                    // With insertOrReplace, old rows that share a primary key collapse into the
                    // last one written.
                    courseDownloadRecordDao.insertOrReplace(record);
                }
            }
        }

        // Same read, drop and rewrite for BOOK_DB_RECORD, for any upgrade from version 7. Fields
        // not read below keep the defaults of a new BookDbRecord on write-back.
        if (oldVersion == 7 && newVersion >= 8) {
            // 读出旧数据，重建表后再写回
            String sql = "SELECT * FROM BOOK_DB_RECORD";
            Cursor cursor = db.rawQuery(sql, null);
            ArrayList<BookDbRecord> lists = new ArrayList<>();

            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        // Each column is looked up by its DAO column name; updateTime is read as a
                        // string and score as a double, to match the BookDbRecord setters.
                        BookDbRecord record = new BookDbRecord();
                        //bookId
                        record.setBookId(
                                cursor.getLong(
                                        cursor.getColumnIndex(BookDbRecordDao.Properties.BookId.columnName)));//bookId

                        //title
                        record.setTitle(
                                cursor.getString(
                                        cursor.getColumnIndex(BookDbRecordDao.Properties.Title.columnName)));//title

                        //intro
                        record.setIntro(
                                cursor.getString(
                                        cursor.getColumnIndex(BookDbRecordDao.Properties.Intro.columnName)));//intro

                        //cover
                        record.setCover(
                                cursor.getString(
                                        cursor.getColumnIndex(BookDbRecordDao.Properties.Cover.columnName)));//cover

                        //updateTime
                        record.setUpdateTime(
                                cursor.getString(
                                        cursor.getColumnIndex(BookDbRecordDao.Properties.UpdateTime.columnName)));//updateTime

                        //updateCount
                        record.setUpdateCount(
                                cursor.getInt(
                                        cursor.getColumnIndex(BookDbRecordDao.Properties.UpdateCount.columnName)));//updateCount

                        //totalCount
                        record.setTotalCount(
                                cursor.getInt(
                                        cursor.getColumnIndex(BookDbRecordDao.Properties.TotalCount.columnName)));//totalCount

                        //score
                        record.setScore(
                                cursor.getDouble(
                                        cursor.getColumnIndex(BookDbRecordDao.Properties.Score.columnName)));//score

                        //studyTime
                        record.setStudyTime(
                                cursor.getLong(
                                cursor.getColumnIndex(BookDbRecordDao.Properties.StudyTime.columnName)));//studyTime

                        lists.add(record);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
            }

            // The same drop and create as for courses; the book rows now live only in lists until
            // reinserted.
            BookDbRecordDao.dropTable(db, false);
            BookDbRecordDao.createTable(db, false);


            if (lists.size() > 0) {
                DatabaseMaster master = new DatabaseMaster(db);
                DaoSession daoSession = master.newSession();
                BookDbRecordDao bookDbRecordDao = daoSession.getBookDbRecordDao();

                for (BookDbRecord record : lists) {
                    // Rows sharing a primary key collapse into the last one written, as with the
                    // course table.
                    bookDbRecordDao.insertOrReplace(record);
                }
            }
        }
        // Keyed on newVersion, so an upgrade from any older version to 9 or later adds the extra
        // column when the table lacks it. The column type is written as TEXT.
        if (newVersion >= 9 && !hasColumn(db, "BOOK_DB_RECORD", BookDbRecordDao.Properties.Extra.columnName)){
            // The hasColumn guard keeps a repeated upgrade from failing with a duplicate-column
            // error in SQLite.
            db.execSQL("ALTER TABLE BOOK_DB_RECORD ADD "
                    +BookDbRecordDao.Properties.Extra.columnName + " TEXT");
        }
    }

    private static boolean hasColumn(Database db, String table, String column) {
        // LIMIT 0 returns no rows but still carries the table's column names, so the check reads
        // no data.
        Cursor cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
        if (cursor == null) {
            return false;
        }
        try {
            // getColumnIndex returns -1 for a name the table lacks, which makes this false.
            return cursor.getColumnIndex(column) != -1;
        } finally {
            cursor.close();
        }
    }
}
