/*
 * greenDAO mapping for CachePersistentHttpBean. URL is the primary key, TIME a required integer,
 * and CONTENT and TAG optional. Writes bind the four fields to statement parameters 1 to 4 in
 * column order, and reads copy cursor columns offset+0 to offset+3 back into a bean. Every key
 * method reads the URL, so writing an entity with a URL already stored goes to the same row.
 */
package com.ximalaya.ting.android.clean.local.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ximalaya.ting.android.clean.local.bean.CachePersistentHttpBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CACHE_PERSISTENT_HTTP_BEAN", keyed by URL.
 */
public class CachePersistentHttpBeanDao extends AbstractDao<CachePersistentHttpBean, String> {

    public static final String TABLENAME = "CACHE_PERSISTENT_HTTP_BEAN";

    /**
     * Properties of entity CachePersistentHttpBean.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 3 must match the column order in createTable and the cursor offsets in
         * readEntity. Only Url is flagged as primary key.
         */
        public final static Property Url = new Property(0, String.class, "url", true, "URL");
        public final static Property Time = new Property(1, long.class, "time", false, "TIME");
        public final static Property Content = new Property(2, byte[].class, "content", false, "CONTENT");
        public final static Property Tag = new Property(3, String.class, "tag", false, "TAG");
    }

    public CachePersistentHttpBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, creating a table that already exists fails in SQLite.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CACHE_PERSISTENT_HTTP_BEAN\" (" +
                "\"URL\" TEXT PRIMARY KEY NOT NULL ," + // 0: url
                "\"TIME\" INTEGER NOT NULL ," + // 1: time
                "\"CONTENT\" BLOB," + // 2: content
                "\"TAG\" TEXT);"); // 3: tag
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CACHE_PERSISTENT_HTTP_BEAN\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CachePersistentHttpBean entity) {
        // Clearing first matters because statements are reused. A skipped null field then goes in
        // as SQL NULL instead of the previous row's value.
        stmt.clearBindings();
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(1, url);
        }
        // time is a primitive, so it is always bound; unset, it stores 0.
        stmt.bindLong(2, entity.getTime());
        byte[] content = entity.getContent();
        if (content != null) {
            stmt.bindBlob(3, content);
        }
        // tag is optional: unset, it is stored as NULL and read back as null.
        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(4, tag);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CachePersistentHttpBean entity) {
        // Same bindings for the platform SQLiteStatement. Both overloads must change together when
        // a column is added.
        stmt.clearBindings();
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(1, url);
        }
        stmt.bindLong(2, entity.getTime());
        byte[] content = entity.getContent();
        if (content != null) {
            stmt.bindBlob(3, content);
        }
        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(4, tag);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is column offset+0, the URL; a NULL column gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public CachePersistentHttpBean readEntity(Cursor cursor, int offset) {
        CachePersistentHttpBean entity = new CachePersistentHttpBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CachePersistentHttpBean entity, int offset) {
        // Offsets follow the Properties ordinals. Only TIME, being NOT NULL, is read without a
        // null check.
        entity.setUrl(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTime(cursor.getLong(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getBlob(offset + 2));
        entity.setTag(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final String updateKeyAfterInsert(CachePersistentHttpBean entity, long rowId) {
        return entity.getUrl();
    }

    @Override
    public String getKey(CachePersistentHttpBean entity) {
        return entity != null ? entity.getUrl() : null;
    }

    @Override
    public boolean hasKey(CachePersistentHttpBean entity) {
        // An entity without a URL counts as having no key.
        return entity.getUrl() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
