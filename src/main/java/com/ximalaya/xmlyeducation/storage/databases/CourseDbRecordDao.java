/*
 * Stores CourseDbRecord objects in COURSE_DB_RECORD, one row per course, with the course id as the
 * "_id" primary key. The bindValues overloads write the ten fields in column order, readEntity
 * builds or refills a record from cursor columns offset+0 through offset+9, and readKey reads only
 * the id. Since courseId is a primitive long that is bound on every write, the caller, not SQLite,
 * decides the row key, and hasKey treats every entity as keyed.
 */
package com.ximalaya.xmlyeducation.storage.databases;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ximalaya.xmlyeducation.storage.download.CourseDbRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "COURSE_DB_RECORD".
*/
public class CourseDbRecordDao extends AbstractDao<CourseDbRecord, Long> {

    public static final String TABLENAME = "COURSE_DB_RECORD";

    /**
     * Properties of entity CourseDbRecord.
    */
    public static class Properties {
        /**
         * The key is a primitive long, so it can never be null and is written on every insert.
         */
        public final static Property CourseId = new Property(0, long.class, "courseId", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Cover = new Property(2, String.class, "cover", false, "COVER");
        public final static Property Lecturer = new Property(3, String.class, "lecturer", false, "LECTURER");
        public final static Property UpdateTime = new Property(4, long.class, "updateTime", false, "UPDATE_TIME");
        /**
         * progress is the only REAL column; it is bound with bindDouble and read back with
         * getDouble.
         */
        public final static Property Progress = new Property(5, double.class, "progress", false, "PROGRESS");
        public final static Property RecordTime = new Property(6, long.class, "recordTime", false, "RECORD_TIME");
        public final static Property TotalCount = new Property(7, int.class, "totalCount", false, "TOTAL_COUNT");
        public final static Property LearnedCount = new Property(8, int.class, "learnedCount", false, "LEARNED_COUNT");
        public final static Property UpdateCount = new Property(9, int.class, "updateCount", false, "UPDATE_COUNT");
    }







    public CourseDbRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" is an INTEGER PRIMARY KEY without AUTOINCREMENT, so the bound courseId becomes the
        // SQLite row id, and inserting a second record with the same courseId breaks the primary
        // key unless a replacing insert is used.
        db.execSQL("CREATE TABLE " + constraint + "\"COURSE_DB_RECORD\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: courseId
                "\"TITLE\" TEXT," + // 1: title
                "\"COVER\" TEXT," + // 2: cover
                "\"LECTURER\" TEXT," + // 3: lecturer
                "\"UPDATE_TIME\" INTEGER NOT NULL ," + // 4: updateTime
                "\"PROGRESS\" REAL NOT NULL ," + // 5: progress
                "\"RECORD_TIME\" INTEGER NOT NULL ," + // 6: recordTime
                "\"TOTAL_COUNT\" INTEGER NOT NULL ," + // 7: totalCount
                "\"LEARNED_COUNT\" INTEGER NOT NULL ," + // 8: learnedCount
                "\"UPDATE_COUNT\" INTEGER NOT NULL );"); // 9: updateCount
    }

    protected final void bindValues(DatabaseStatement stmt, CourseDbRecord entity) {
        // Clearing first makes null strings skipped below bind as NULL instead of keeping values
        // from the previous entity.
        stmt.clearBindings();
        // Position 1 is the key and is bound unconditionally because courseId cannot be null.
        stmt.bindLong(1, entity.getCourseId());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(3, cover);
        }
 
        String lecturer = entity.getLecturer();
        if (lecturer != null) {
            stmt.bindString(4, lecturer);
        }
        // After the three nullable strings, the six remaining columns are primitives bound
        // unconditionally at positions 5 through 10.
        stmt.bindLong(5, entity.getUpdateTime());
        stmt.bindDouble(6, entity.getProgress());
        stmt.bindLong(7, entity.getRecordTime());
        stmt.bindLong(8, entity.getTotalCount());
        stmt.bindLong(9, entity.getLearnedCount());
        stmt.bindLong(10, entity.getUpdateCount());
    }

    protected final void bindValues(SQLiteStatement stmt, CourseDbRecord entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getCourseId());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(3, cover);
        }
 
        String lecturer = entity.getLecturer();
        if (lecturer != null) {
            stmt.bindString(4, lecturer);
        }
        stmt.bindLong(5, entity.getUpdateTime());
        stmt.bindDouble(6, entity.getProgress());
        stmt.bindLong(7, entity.getRecordTime());
        stmt.bindLong(8, entity.getTotalCount());
        stmt.bindLong(9, entity.getLearnedCount());
        stmt.bindLong(10, entity.getUpdateCount());
    }

    public Long readKey(Cursor cursor, int offset) {
        // No null check is needed because "_id" is declared NOT NULL.
        return cursor.getLong(offset + 0);
    }    

    public CourseDbRecord readEntity(Cursor cursor, int offset) {
        // Arguments follow column order and must match the CourseDbRecord constructor's parameter
        // order, with only the three string columns null-checked.
        CourseDbRecord entity = new CourseDbRecord(
            cursor.getLong(offset + 0), // courseId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // cover
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // lecturer
            cursor.getLong(offset + 4), // updateTime
            cursor.getDouble(offset + 5), // progress
            cursor.getLong(offset + 6), // recordTime
            cursor.getInt(offset + 7), // totalCount
            cursor.getInt(offset + 8), // learnedCount
            cursor.getInt(offset + 9) // updateCount
        );
        return entity;
    }
    
    protected final Long updateKeyAfterInsert(CourseDbRecord entity, long rowId) {
        // For an INTEGER PRIMARY KEY the row id equals the bound courseId, so this write leaves
        // the value unchanged; inserting course 42 yields row id 42.
        entity.setCourseId(rowId);
        return rowId;
    }
    
    public Long getKey(CourseDbRecord entity) {
        if(entity != null) {
            return entity.getCourseId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CourseDbRecord entity) {
        // A primitive key is always present, so every entity is reported as having a key, even one
        // whose courseId was never set.
        return true;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public void readEntity(Cursor cursor, CourseDbRecord entity, int offset) {
        // Refills an existing record with the same offsets as the constructor-based readEntity;
        // both must change together.
        entity.setCourseId(cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCover(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLecturer(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUpdateTime(cursor.getLong(offset + 4));
        entity.setProgress(cursor.getDouble(offset + 5));
        entity.setRecordTime(cursor.getLong(offset + 6));
        entity.setTotalCount(cursor.getInt(offset + 7));
        entity.setLearnedCount(cursor.getInt(offset + 8));
        entity.setUpdateCount(cursor.getInt(offset + 9));
    }
}
