/*
 * Maps Cache objects to rows of the CACHE table through greenDAO. createTable builds the table
 * plus a unique index on the request string. The bindValues overloads copy an entity's five fields
 * into an insert or update statement, and readEntity and readKey rebuild objects from a cursor.
 * Column order is shared by the Properties ordinals, the CREATE statement, the 1-based bind
 * positions and the 0-based cursor offsets, so all four must change together. After an insert,
 * updateKeyAfterInsert writes the id chosen by SQLite back into the entity.
 */
package com.ximalaya.xmlyeducation.storage.databases;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ximalaya.xmlyeducation.network.cache.Cache;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CACHE".
*/
public class CacheDao extends AbstractDao<Cache, Long> {

    public static final String TABLENAME = "CACHE";

    /**
     * Properties of entity Cache.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the key and maps to "_id", declared INTEGER PRIMARY KEY AUTOINCREMENT, so
         * an entity with a null id lets SQLite pick the value on insert.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, Long.class, "userId", false, "USER_ID");
        public final static Property EnterpriseId = new Property(2, Long.class, "enterpriseId", false, "ENTERPRISE_ID");
        public final static Property ReqJsonStr = new Property(3, String.class, "reqJsonStr", false, "REQ_JSON_STR");
        public final static Property ResJsonStr = new Property(4, String.class, "resJsonStr", false, "RES_JSON_STR");
    }







    public CacheDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The prefix lets createTable run against a database that may already hold the table
        // without failing; it is applied to the index too, so both statements behave alike.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CACHE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" INTEGER," + // 1: userId
                "\"ENTERPRISE_ID\" INTEGER," + // 2: enterpriseId
                "\"REQ_JSON_STR\" TEXT," + // 3: reqJsonStr
                "\"RES_JSON_STR\" TEXT);"); // 4: resJsonStr
        // With this unique index, a second row with the same REQ_JSON_STR fails to insert unless a
        // replacing insert is used, while SQLite still lets several NULL request strings coexist.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_CACHE_REQ_JSON_STR ON \"CACHE\"" +
                " (\"REQ_JSON_STR\" ASC);");
    }

    protected final void bindValues(DatabaseStatement stmt, Cache entity) {
        // The statement is reused, so clearing is needed: null fields are skipped below, and
        // without the clear they would keep the previous entity's value instead of binding NULL.
        stmt.clearBindings();
 
        // Bind positions are the Properties ordinal plus one, e.g. reqJsonStr has ordinal 3 and
        // binds at 4.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(2, userId);
        }
 
        Long enterpriseId = entity.getEnterpriseId();
        if (enterpriseId != null) {
            stmt.bindLong(3, enterpriseId);
        }
 
        String reqJsonStr = entity.getReqJsonStr();
        if (reqJsonStr != null) {
            stmt.bindString(4, reqJsonStr);
        }
 
        String resJsonStr = entity.getResJsonStr();
        if (resJsonStr != null) {
            stmt.bindString(5, resJsonStr);
        }
    }

    protected final void bindValues(SQLiteStatement stmt, Cache entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(2, userId);
        }
 
        Long enterpriseId = entity.getEnterpriseId();
        if (enterpriseId != null) {
            stmt.bindLong(3, enterpriseId);
        }
 
        String reqJsonStr = entity.getReqJsonStr();
        if (reqJsonStr != null) {
            stmt.bindString(4, reqJsonStr);
        }
 
        String resJsonStr = entity.getResJsonStr();
        if (resJsonStr != null) {
            stmt.bindString(5, resJsonStr);
        }
    }

    public Long readKey(Cursor cursor, int offset) {
        // Column offset+0 is "_id"; offset shifts every read when this entity's columns start
        // later in a wider cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    public Cache readEntity(Cursor cursor, int offset) {
        Cache entity = new Cache<>();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    public void readEntity(Cursor cursor, Cache entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setEnterpriseId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setReqJsonStr(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setResJsonStr(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }
    
    /**
     * rowId is the value SQLite assigned, and since "_id" is an INTEGER PRIMARY KEY it equals the
     * row id, so storing it lets later updates and deletes find this row.
     */
    protected final Long updateKeyAfterInsert(Cache entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    public Long getKey(Cache entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Cache entity) {
        // A null id means the entity has no row yet, so it is reported as lacking a key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
