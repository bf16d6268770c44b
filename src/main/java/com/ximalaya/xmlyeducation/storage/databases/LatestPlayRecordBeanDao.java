/*
 * Maps LatestPlayRecord objects to rows of the LATEST_PLAY_RECORD_BEAN SQLite table through
 * greenDAO, keyed by a string id. createTable defines seven columns. The bindValues overloads fill
 * insert and update statements in that column order. The readEntity overloads read the same order
 * back from a cursor, starting at the given offset. Three string fields can be NULL: id,
 * resourceType and resourceTitle. Each is bound only when non-null and checked with isNull on the
 * way back.
 */
package com.ximalaya.xmlyeducation.storage.databases;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ximalaya.xmlyeducation.service.record2.LatestPlayRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "LATEST_PLAY_RECORD_BEAN".
*/
public class LatestPlayRecordBeanDao extends AbstractDao<LatestPlayRecord, String> {

    /**
     * This must equal the table name quoted in createTable, since the two strings are written
     * separately.
     */
    public static final String TABLENAME = "LATEST_PLAY_RECORD_BEAN";

    /**
     * Properties of entity LatestPlayRecord.
     */
    public static class Properties {
        /**
         * The column names read as id, userId and so on, bound from the getters of the same names.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property UserId = new Property(1, long.class, "userId", false, "USER_ID");
        public final static Property EnterpriseId = new Property(2, int.class, "enterpriseId", false, "ENTERPRISE_ID");
        /**
         * resourceType is a String stored as TEXT. Its column has no NOT NULL, so null is allowed.
         */
        public final static Property ResourceType = new Property(3, String.class, "resourceType", false, "RESOURCE_TYPE");
        public final static Property ResourceId = new Property(4, long.class, "resourceId", false, "RESOURCE_ID");
        public final static Property ParentId = new Property(5, long.class, "parentId", false, "PARENT_ID");
        public final static Property ResourceTitle = new Property(6, String.class, "resourceTitle", false, "RESOURCE_TITLE");
    }


    public LatestPlayRecordBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Passing true makes repeated calls harmless when the table exists. With false, a second
        // call raises an SQLite error.
        String constraint = ifNotExists? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"LATEST_PLAY_RECORD_BEAN\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"USER_ID\" INTEGER NOT NULL ," + // 1: userId
                "\"ENTERPRISE_ID\" INTEGER NOT NULL ," + // 2: enterpriseId
                "\"RESOURCE_TYPE\" TEXT," + // 3: resourceType
                "\"RESOURCE_ID\" INTEGER NOT NULL ," + // 4: resourceId
                "\"PARENT_ID\" INTEGER NOT NULL ," + // 5: parentId
                "\"RESOURCE_TITLE\" TEXT);"); // 6: resourceTitle
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LatestPlayRecord entity) {
        // Clearing first makes the fields skipped below bind NULL instead of a value left over
        // from an earlier use of the statement.
        stmt.clearBindings();
 
        // getId supplies the ID primary key. When it is null, the row is rejected by NOT NULL.
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        // Each bind index is the Property ordinal plus one. For example, userId is ordinal 1 and
        // binds at index 2, while parentId is ordinal 5 and binds at index 6.
        stmt.bindLong(2, entity.getUserId());
        stmt.bindLong(3, entity.getEnterpriseId());
 
        // A null resourceType is left unbound and stored as NULL. Its TEXT column allows that.
        String resourceType = entity.getResourceType();
        if (resourceType != null) {
            stmt.bindString(4, resourceType);
        }
        stmt.bindLong(5, entity.getResourceId());
        stmt.bindLong(6, entity.getParentId());
 
        // The same rule applies to resourceTitle at index 7, the last column.
        String resourceTitle = entity.getResourceTitle();
        if (resourceTitle != null) {
            stmt.bindString(7, resourceTitle);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LatestPlayRecord entity) {
        // This is the same binding logic for a raw Android SQLiteStatement. It must stay identical
        // to the DatabaseStatement overload, or rows written by the two paths would differ.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        stmt.bindLong(2, entity.getUserId());
        stmt.bindLong(3, entity.getEnterpriseId());
 
        String resourceType = entity.getResourceType();
        if (resourceType != null) {
            stmt.bindString(4, resourceType);
        }
        stmt.bindLong(5, entity.getResourceId());
        stmt.bindLong(6, entity.getParentId());
 
        String resourceTitle = entity.getResourceTitle();
        if (resourceTitle != null) {
            stmt.bindString(7, resourceTitle);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key sits at column offset. A NULL there returns null, not an empty string.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public LatestPlayRecord readEntity(Cursor cursor, int offset) {
        // A saved record reads back equal only if each constructor argument sets what the getter
        // bound at that index returns.
        LatestPlayRecord entity = new LatestPlayRecord(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.getLong(offset + 1), // userId
            cursor.getInt(offset + 2), // enterpriseId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // resourceType
            cursor.getLong(offset + 4), // resourceId
            cursor.getLong(offset + 5), // parentId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // resourceTitle
        );
        return entity;
    }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(LatestPlayRecord entity, long rowId) {
        // The key is whatever getId returns, so rowId is ignored.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(LatestPlayRecord entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LatestPlayRecord entity) {
        // This treats an entity as keyed only when getId is non-null. Unlike getKey, it throws on
        // a null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public void readEntity(Cursor cursor, LatestPlayRecord entity, int offset) {
        // Updates an existing object from the row instead of allocating one. The nullable columns
        // are checked the same way as in the constructor path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUserId(cursor.getLong(offset + 1));
        entity.setEnterpriseId(cursor.getInt(offset + 2));
        entity.setResourceType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setResourceId(cursor.getLong(offset + 4));
        entity.setParentId(cursor.getLong(offset + 5));
        entity.setResourceTitle(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }
}
