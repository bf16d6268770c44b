/*
 * Maps CourseRecordBean objects to rows of the COURSE_RECORD_BEAN SQLite table through greenDAO's
 * AbstractDao, keyed by a string id. createTable builds the schema. The bindValues overloads copy
 * an entity's fields into a prepared insert or update statement. The readEntity overloads copy a
 * cursor row back into a new or existing object. The key methods let the base class find and track
 * each entity by its id. Four orders must agree: the Property ordinals, the column order in
 * createTable, the bind indexes, and the cursor offsets.
 */
package com.ximalaya.xmlyeducation.storage.databases;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ximalaya.xmlyeducation.service.record2.CourseRecordBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "COURSE_RECORD_BEAN".
*/
public class CourseRecordBeanDao extends AbstractDao<CourseRecordBean, String> {

    public static final String TABLENAME = "COURSE_RECORD_BEAN";

    /**
     * Properties of entity CourseRecordBean.
     */
    public static class Properties {
        /**
         * The first argument is the ordinal: the column's position in createTable and its offset
         * in readEntity. The fourth argument marks id as the primary key. The last argument is the
         * column name that queries built from these constants will use.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property CourseId = new Property(1, long.class, "courseId", false, "COURSE_ID");
        public final static Property UserId = new Property(2, long.class, "userId", false, "USER_ID");
        public final static Property EnterpriseId = new Property(3, int.class, "enterpriseId", false, "ENTERPRISE_ID");
        public final static Property TotalCount = new Property(4, int.class, "totalCount", false, "TOTAL_COUNT");
        public final static Property RecordTime = new Property(5, long.class, "recordTime", false, "RECORD_TIME");
        public final static Property LearnedCount = new Property(6, int.class, "learnedCount", false, "LEARNED_COUNT");
        public final static Property Progress = new Property(7, double.class, "progress", false, "PROGRESS");
    }


    public CourseRecordBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, SQLite raises an error if the table already exists. With true,
        // the statement does nothing in that case.
        String constraint = ifNotExists? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"COURSE_RECORD_BEAN\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"COURSE_ID\" INTEGER NOT NULL ," + // 1: courseId
                "\"USER_ID\" INTEGER NOT NULL ," + // 2: userId
                "\"ENTERPRISE_ID\" INTEGER NOT NULL ," + // 3: enterpriseId
                "\"TOTAL_COUNT\" INTEGER NOT NULL ," + // 4: totalCount
                "\"RECORD_TIME\" INTEGER NOT NULL ," + // 5: recordTime
                "\"LEARNED_COUNT\" INTEGER NOT NULL ," + // 6: learnedCount
                "\"PROGRESS\" REAL NOT NULL );"); // 7: progress
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CourseRecordBean entity) {
        // Statements can be reused from one entity to the next. Clearing first stops an earlier
        // entity's id from staying bound when this one's id is null, because a parameter that is
        // not bound reads as NULL.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        // Bind indexes start at 1, so each is the Property ordinal plus one. For example, courseId
        // (ordinal 1) goes to index 2 and progress (ordinal 7) goes to index 8. int getters widen
        // to long for bindLong.
        stmt.bindLong(2, entity.getCourseId());
        stmt.bindLong(3, entity.getUserId());
        stmt.bindLong(4, entity.getEnterpriseId());
        stmt.bindLong(5, entity.getTotalCount());
        stmt.bindLong(6, entity.getRecordTime());
        stmt.bindLong(7, entity.getLearnedCount());
        stmt.bindDouble(8, entity.getProgress());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CourseRecordBean entity) {
        // These are the same bindings as the DatabaseStatement overload, but for a plain Android
        // SQLiteStatement. The two must be changed together.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        stmt.bindLong(2, entity.getCourseId());
        stmt.bindLong(3, entity.getUserId());
        stmt.bindLong(4, entity.getEnterpriseId());
        stmt.bindLong(5, entity.getTotalCount());
        stmt.bindLong(6, entity.getRecordTime());
        stmt.bindLong(7, entity.getLearnedCount());
        stmt.bindDouble(8, entity.getProgress());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin. With offset 3, id comes
        // from column 3 and progress from column 10.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CourseRecordBean readEntity(Cursor cursor, int offset) {
        CourseRecordBean entity = new CourseRecordBean(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.getLong(offset + 1), // courseId
            cursor.getLong(offset + 2), // userId
            cursor.getInt(offset + 3), // enterpriseId
            cursor.getInt(offset + 4), // totalCount
            cursor.getLong(offset + 5), // recordTime
            cursor.getInt(offset + 6), // learnedCount
            cursor.getDouble(offset + 7) // progress
        );
        return entity;
    }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(CourseRecordBean entity, long rowId) {
        // The key is the entity's own string id, so the rowid SQLite reports for the insert is not
        // used.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(CourseRecordBean entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CourseRecordBean entity) {
        // Unlike getKey, this dereferences the entity, so a null entity throws. A null id is
        // reported as having no key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public void readEntity(Cursor cursor, CourseRecordBean entity, int offset) {
        // Refills an existing instance instead of building a new one. It reads the same columns in
        // the same order as the constructor path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setCourseId(cursor.getLong(offset + 1));
        entity.setUserId(cursor.getLong(offset + 2));
        entity.setEnterpriseId(cursor.getInt(offset + 3));
        entity.setTotalCount(cursor.getInt(offset + 4));
        entity.setRecordTime(cursor.getLong(offset + 5));
        entity.setLearnedCount(cursor.getInt(offset + 6));
        entity.setProgress(cursor.getDouble(offset + 7));
    }
}
