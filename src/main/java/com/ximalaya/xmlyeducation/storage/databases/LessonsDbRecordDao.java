/*
 * Maps LessonsDbRecord objects to rows of the LESSONS_DB_RECORD SQLite table through greenDAO,
 * keyed by lessonId held in the _id column. Because that column is INTEGER PRIMARY KEY, SQLite
 * uses it as the rowid, so the rowid an insert reports is the lesson id. createTable, the
 * bindValues overloads and the readEntity overloads share one column order. The key methods work
 * on a primitive long, so a record is never without a key. Title and cover are the only columns
 * that may be NULL.
 */
package com.ximalaya.xmlyeducation.storage.databases;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ximalaya.xmlyeducation.storage.download.LessonsDbRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "LESSONS_DB_RECORD".
*/
public class LessonsDbRecordDao extends AbstractDao<LessonsDbRecord, Long> {

    public static final String TABLENAME = "LESSONS_DB_RECORD";

    /**
     * Properties of entity LessonsDbRecord.
     */
    public static class Properties {
        /**
         * Unlike the string-keyed tables, the key column is named _id and holds a long. This is
         * the column readKey and getKey use.
         */
        public final static Property LessonId = new Property(0, long.class, "lessonId", true, "_id");
        public final static Property CourseId = new Property(1, long.class, "courseId", false, "COURSE_ID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Cover = new Property(3, String.class, "cover", false, "COVER");
        public final static Property Duration = new Property(4, int.class, "duration", false, "DURATION");
        public final static Property UpdateTime = new Property(5, long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property LastLoc = new Property(6, int.class, "lastLoc", false, "LAST_LOC");
        public final static Property Progress = new Property(7, double.class, "progress", false, "PROGRESS");
        public final static Property RecordTime = new Property(8, long.class, "recordTime", false, "RECORD_TIME");
    }


    public LessonsDbRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS " : "";
        // In SQLite, INTEGER PRIMARY KEY makes _id an alias for the rowid, so each lesson id is
        // also its row's rowid.
        db.execSQL("CREATE TABLE " + constraint + "\"LESSONS_DB_RECORD\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: lessonId
                "\"COURSE_ID\" INTEGER NOT NULL ," + // 1: courseId
                "\"TITLE\" TEXT," + // 2: title
                "\"COVER\" TEXT," + // 3: cover
                "\"DURATION\" INTEGER NOT NULL ," + // 4: duration
                "\"UPDATE_TIME\" INTEGER NOT NULL ," + // 5: updateTime
                "\"LAST_LOC\" INTEGER NOT NULL ," + // 6: lastLoc
                "\"PROGRESS\" REAL NOT NULL ," + // 7: progress
                "\"RECORD_TIME\" INTEGER NOT NULL );"); // 8: recordTime
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LessonsDbRecord entity) {
        // Clearing matters for title and cover, which are skipped when null. Without it, a reused
        // statement could carry an earlier record's text.
        stmt.clearBindings();
        // lessonId is a primitive, so it is always bound. A record never set up gets key 0 rather
        // than NULL.
        stmt.bindLong(1, entity.getLessonId());
        stmt.bindLong(2, entity.getCourseId());
 
        // A null title is left unbound and stored as NULL. Its column allows that.
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(4, cover);
        }
        // Bind index is ordinal plus one. For example, duration (ordinal 4) binds at index 5, and
        // progress (ordinal 7) binds at index 8 with bindDouble.
        stmt.bindLong(5, entity.getDuration());
        stmt.bindLong(6, entity.getUpdateTime());
        stmt.bindLong(7, entity.getLastLoc());
        stmt.bindDouble(8, entity.getProgress());
        stmt.bindLong(9, entity.getRecordTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LessonsDbRecord entity) {
        // This mirrors the DatabaseStatement overload for a raw Android SQLiteStatement. Both must
        // stay in step.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getLessonId());
        stmt.bindLong(2, entity.getCourseId());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(4, cover);
        }
        stmt.bindLong(5, entity.getDuration());
        stmt.bindLong(6, entity.getUpdateTime());
        stmt.bindLong(7, entity.getLastLoc());
        stmt.bindDouble(8, entity.getProgress());
        stmt.bindLong(9, entity.getRecordTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // No NULL check is needed, because the primary key column cannot be NULL and the key type
        // boxes a long.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public LessonsDbRecord readEntity(Cursor cursor, int offset) {
        // Only title and cover are read with isNull checks. With offset 0, cover comes from column
        // 3 and recordTime from column 8.
        LessonsDbRecord entity = new LessonsDbRecord(
            cursor.getLong(offset + 0), // lessonId
            cursor.getLong(offset + 1), // courseId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // cover
            cursor.getInt(offset + 4), // duration
            cursor.getLong(offset + 5), // updateTime
            cursor.getInt(offset + 6), // lastLoc
            cursor.getDouble(offset + 7), // progress
            cursor.getLong(offset + 8) // recordTime
        );
        return entity;
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(LessonsDbRecord entity, long rowId) {
        // Because _id is the rowid, inserting a record with lessonId 42 reports rowId 42. Writing
        // it back leaves lessonId unchanged and returns it as the key.
        entity.setLessonId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(LessonsDbRecord entity) {
        if(entity != null) {
            return entity.getLessonId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LessonsDbRecord entity) {
        // Always true, because the long key can never be null. A record with lessonId 0 counts as
        // keyed too.
        return true;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public void readEntity(Cursor cursor, LessonsDbRecord entity, int offset) {
        // Refreshes an existing object from the row in the same column order, instead of
        // constructing a new one.
        entity.setLessonId(cursor.getLong(offset + 0));
        entity.setCourseId(cursor.getLong(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCover(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDuration(cursor.getInt(offset + 4));
        entity.setUpdateTime(cursor.getLong(offset + 5));
        entity.setLastLoc(cursor.getInt(offset + 6));
        entity.setProgress(cursor.getDouble(offset + 7));
        entity.setRecordTime(cursor.getLong(offset + 8));
    }
}
