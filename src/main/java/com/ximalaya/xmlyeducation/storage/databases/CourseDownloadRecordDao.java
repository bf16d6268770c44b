/*
 * Maps CourseDownloadRecord objects to COURSE_DOWNLOAD_RECORD, keyed by the course id stored in
 * "_id". createTable and dropTable create and remove the table. The bindValues overloads copy the
 * eight fields into a statement at positions 1 through 8, and readEntity rebuilds or refills a
 * record from cursor columns offset+0 through offset+7. The key is a primitive long that the
 * caller supplies and that is bound on every write, so each course id maps to at most one row.
 */
package com.ximalaya.xmlyeducation.storage.databases;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ximalaya.xmlyeducation.storage.download.CourseDownloadRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "COURSE_DOWNLOAD_RECORD".
*/
public class CourseDownloadRecordDao extends AbstractDao<CourseDownloadRecord, Long> {

    public static final String TABLENAME = "COURSE_DOWNLOAD_RECORD";

    /**
     * Properties of entity CourseDownloadRecord.
    */
    public static class Properties {
        /**
         * The key is a primitive long mapped to "_id", so it is never null and is written on every
         * insert.
         */
        public final static Property CourseId = new Property(0, long.class, "courseId", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Intro = new Property(2, String.class, "intro", false, "INTRO");
        public final static Property Cover = new Property(3, String.class, "cover", false, "COVER");
        /**
         * There are two long time columns, latestUpdateTime at ordinal 4 and updateTime at ordinal
         * 7; their positions are easy to swap when editing.
         */
        public final static Property LatestUpdateTime = new Property(4, long.class, "latestUpdateTime", false, "LATEST_UPDATE_TIME");
        public final static Property UpdateCount = new Property(5, int.class, "updateCount", false, "UPDATE_COUNT");
        public final static Property TotalCount = new Property(6, int.class, "totalCount", false, "TOTAL_COUNT");
        public final static Property UpdateTime = new Property(7, long.class, "updateTime", false, "UPDATE_TIME");
    }







    public CourseDownloadRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" is an INTEGER PRIMARY KEY, so the bound courseId becomes the row id, and a
        // duplicate course id fails to insert unless a replacing insert is used.
        db.execSQL("CREATE TABLE " + constraint + "\"COURSE_DOWNLOAD_RECORD\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: courseId
                "\"TITLE\" TEXT," + // 1: title
                "\"INTRO\" TEXT," + // 2: intro
                "\"COVER\" TEXT," + // 3: cover
                "\"LATEST_UPDATE_TIME\" INTEGER NOT NULL ," + // 4: latestUpdateTime
                "\"UPDATE_COUNT\" INTEGER NOT NULL ," + // 5: updateCount
                "\"TOTAL_COUNT\" INTEGER NOT NULL ," + // 6: totalCount
                "\"UPDATE_TIME\" INTEGER NOT NULL );"); // 7: updateTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists set, dropping an absent table succeeds quietly; otherwise SQLite raises an
        // error, and dropping removes every stored row along with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COURSE_DOWNLOAD_RECORD\"";
        db.execSQL(sql);
    }

    protected final void bindValues(DatabaseStatement stmt, CourseDownloadRecord entity) {
        // Clearing first makes null strings skipped below bind as NULL instead of keeping values
        // from the previous entity.
        stmt.clearBindings();
        // Position 1 is the key, bound unconditionally because courseId is a primitive.
        stmt.bindLong(1, entity.getCourseId());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String intro = entity.getIntro();
        if (intro != null) {
            stmt.bindString(3, intro);
        }
 
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(4, cover);
        }
        // The four primitive columns follow the strings at positions 5 through 8, in table order:
        // latestUpdateTime, updateCount, totalCount, updateTime.
        stmt.bindLong(5, entity.getLatestUpdateTime());
        stmt.bindLong(6, entity.getUpdateCount());
        stmt.bindLong(7, entity.getTotalCount());
        stmt.bindLong(8, entity.getUpdateTime());
    }

    protected final void bindValues(SQLiteStatement stmt, CourseDownloadRecord entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getCourseId());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String intro = entity.getIntro();
        if (intro != null) {
            stmt.bindString(3, intro);
        }
 
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(4, cover);
        }
        stmt.bindLong(5, entity.getLatestUpdateTime());
        stmt.bindLong(6, entity.getUpdateCount());
        stmt.bindLong(7, entity.getTotalCount());
        stmt.bindLong(8, entity.getUpdateTime());
    }

    public Long readKey(Cursor cursor, int offset) {
        // No null check is needed because "_id" is declared NOT NULL.
        return cursor.getLong(offset + 0);
    }    

    public CourseDownloadRecord readEntity(Cursor cursor, int offset) {
        // Arguments follow column order and must match the CourseDownloadRecord constructor's
        // parameter order; only the three string columns are null-checked.
        CourseDownloadRecord entity = new CourseDownloadRecord(
            cursor.getLong(offset + 0), // courseId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // intro
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // cover
            cursor.getLong(offset + 4), // latestUpdateTime
            cursor.getInt(offset + 5), // updateCount
            cursor.getInt(offset + 6), // totalCount
            cursor.getLong(offset + 7) // updateTime
        );
        return entity;
    }
    
    protected final Long updateKeyAfterInsert(CourseDownloadRecord entity, long rowId) {
        // For an INTEGER PRIMARY KEY the row id equals the bound courseId, so this write keeps the
        // same value, e.g. course 7 yields row id 7.
        entity.setCourseId(rowId);
        return rowId;
    }
    
    public Long getKey(CourseDownloadRecord entity) {
        if(entity != null) {
            return entity.getCourseId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CourseDownloadRecord entity) {
        // A primitive key is always present, so every record is reported as having a key, even one
        // whose courseId was never set.
        return true;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public void readEntity(Cursor cursor, CourseDownloadRecord entity, int offset) {
        // Refills an existing record with the same offsets as the constructor-based readEntity;
        // both must change together.
        entity.setCourseId(cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIntro(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCover(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLatestUpdateTime(cursor.getLong(offset + 4));
        entity.setUpdateCount(cursor.getInt(offset + 5));
        entity.setTotalCount(cursor.getInt(offset + 6));
        entity.setUpdateTime(cursor.getLong(offset + 7));
    }
}
