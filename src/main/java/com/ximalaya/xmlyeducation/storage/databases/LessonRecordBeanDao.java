/*
 * Maps PlaybackStats objects to rows of the LESSON_RECORD_BEAN SQLite table through greenDAO,
 * keyed by a string id. The object's getters feed the bindValues overloads, which write nine
 * columns in the order createTable declares. The readEntity overloads rebuild or refill a
 * PlaybackStats from a cursor in that same order. Only the id column is checked for NULL on read,
 * since every other column is NOT NULL. The key methods tell the base class that the string id,
 * not the SQLite rowid, identifies a row.
 */
package com.ximalaya.xmlyeducation.storage.databases;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ximalaya.xmlyeducation.service.record2.PlaybackStats;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "LESSON_RECORD_BEAN".
*/
public class LessonRecordBeanDao extends AbstractDao<PlaybackStats, String> {

    public static final String TABLENAME = "LESSON_RECORD_BEAN";

    /**
     * Properties of entity PlaybackStats.
     */
    public static class Properties {
        /**
         * The ordinals 0 to 8 give each field's column position in createTable and its cursor
         * offset in readEntity. Inserting a field means renumbering all three together.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property LessonId = new Property(1, long.class, "lessonId", false, "LESSON_ID");
        public final static Property CourseId = new Property(2, long.class, "courseId", false, "COURSE_ID");
        public final static Property UserId = new Property(3, long.class, "userId", false, "USER_ID");
        public final static Property EnterpriseId = new Property(4, int.class, "enterpriseId", false, "ENTERPRISE_ID");
        public final static Property Duration = new Property(5, int.class, "duration", false, "DURATION");
        /**
         * progress is the one double field, stored in a REAL column, and is bound with bindDouble.
         */
        public final static Property Progress = new Property(6, double.class, "progress", false, "PROGRESS");
        public final static Property LastLoc = new Property(7, int.class, "lastLoc", false, "LAST_LOC");
        public final static Property RecordTime = new Property(8, long.class, "recordTime", false, "RECORD_TIME");
    }


    public LessonRecordBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Without ifNotExists, running this against an existing table makes SQLite throw. With it,
        // the statement is skipped.
        String constraint = ifNotExists? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"LESSON_RECORD_BEAN\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"LESSON_ID\" INTEGER NOT NULL ," + // 1: lessonId
                "\"COURSE_ID\" INTEGER NOT NULL ," + // 2: courseId
                "\"USER_ID\" INTEGER NOT NULL ," + // 3: userId
                "\"ENTERPRISE_ID\" INTEGER NOT NULL ," + // 4: enterpriseId
                "\"DURATION\" INTEGER NOT NULL ," + // 5: duration
                "\"PROGRESS\" REAL NOT NULL ," + // 6: progress
                "\"LAST_LOC\" INTEGER NOT NULL ," + // 7: lastLoc
                "\"RECORD_TIME\" INTEGER NOT NULL );"); // 8: recordTime
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PlaybackStats entity) {
        // Statements can be reused between entities. Clearing keeps a previous id from lingering
        // when this entity's id is null.
        stmt.clearBindings();
 
        // getId supplies the ID primary key. A null id leaves it unbound and the insert fails
        // on NOT NULL.
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        // The columns are filled in order from the getters of the same names.
        stmt.bindLong(2, entity.getLessonId());
        stmt.bindLong(3, entity.getCourseId());
        stmt.bindLong(4, entity.getUserId());
        stmt.bindLong(5, entity.getEnterpriseId());
        stmt.bindLong(6, entity.getDuration());
        // Index 7 is ordinal 6 plus one. A double that is bound through bindLong would lose its
        // fraction, which is why this one uses bindDouble.
        stmt.bindDouble(7, entity.getProgress());
        stmt.bindLong(8, entity.getLastLoc());
        stmt.bindLong(9, entity.getRecordTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PlaybackStats entity) {
        // This is the same bindings for a raw Android SQLiteStatement. Both overloads must list
        // the same columns at the same indexes.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        stmt.bindLong(2, entity.getLessonId());
        stmt.bindLong(3, entity.getCourseId());
        stmt.bindLong(4, entity.getUserId());
        stmt.bindLong(5, entity.getEnterpriseId());
        stmt.bindLong(6, entity.getDuration());
        stmt.bindDouble(7, entity.getProgress());
        stmt.bindLong(8, entity.getLastLoc());
        stmt.bindLong(9, entity.getRecordTime());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns. A NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PlaybackStats readEntity(Cursor cursor, int offset) {
        // With a cursor that holds another entity's columns first, offset skips them. For example,
        // with offset 4, lessonId is read from column 5 and recordTime from column 12.
        PlaybackStats entity = new PlaybackStats(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.getLong(offset + 1), // lessonId
            cursor.getLong(offset + 2), // courseId
            cursor.getLong(offset + 3), // userId
            cursor.getInt(offset + 4), // enterpriseId
            cursor.getInt(offset + 5), // duration
            cursor.getDouble(offset + 6), // progress
            cursor.getInt(offset + 7), // lastLoc
            cursor.getLong(offset + 8) // recordTime
        );
        return entity;
    }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(PlaybackStats entity, long rowId) {
        // The key is whatever getId returns. The rowid from the insert is ignored.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(PlaybackStats entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PlaybackStats entity) {
        // Throws on a null entity. A record whose getId is null is reported as having no key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public void readEntity(Cursor cursor, PlaybackStats entity, int offset) {
        // Writes the row into an existing PlaybackStats rather than creating one, using the same
        // offsets as the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setLessonId(cursor.getLong(offset + 1));
        entity.setCourseId(cursor.getLong(offset + 2));
        entity.setUserId(cursor.getLong(offset + 3));
        entity.setEnterpriseId(cursor.getInt(offset + 4));
        entity.setDuration(cursor.getInt(offset + 5));
        entity.setProgress(cursor.getDouble(offset + 6));
        entity.setLastLoc(cursor.getInt(offset + 7));
        entity.setRecordTime(cursor.getLong(offset + 8));
    }
}
