/*
 * greenDAO mapping for CacheFiveMinutesHttpBean. URL is the primary key, TIME a required integer
 * and CONTENT an optional blob. Writes bind the entity's fields to statement parameters 1 to 3 in
 * column order, and reads copy cursor columns offset+0 to offset+2 back into a new or given bean.
 * Every key method reads the URL, so the table holds at most one row per URL.
 */
package com.ximalaya.ting.android.clean.local.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ximalaya.ting.android.clean.local.bean.CacheFiveMinutesHttpBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CACHE_FIVE_MINUTES_HTTP_BEAN", keyed by URL.
 */
public class CacheFiveMinutesHttpBeanDao extends AbstractDao<CacheFiveMinutesHttpBean, String> {

    public static final String TABLENAME = "CACHE_FIVE_MINUTES_HTTP_BEAN";

    /**
     * Properties of entity CacheFiveMinutesHttpBean.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 2 must match the column order in createTable and the cursor offsets in
         * readEntity. The true flag marks Url as the primary key.
         */
        public final static Property Url = new Property(0, String.class, "url", true, "URL");
        public final static Property Time = new Property(1, long.class, "time", false, "TIME");
        public final static Property Content = new Property(2, byte[].class, "content", false, "CONTENT");
    }

    public CacheFiveMinutesHttpBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, creating a table that already exists fails in SQLite.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CACHE_FIVE_MINUTES_HTTP_BEAN\" (" +
                "\"URL\" TEXT PRIMARY KEY NOT NULL ," + // 0: url
                "\"TIME\" INTEGER NOT NULL ," + // 1: time
                "\"CONTENT\" BLOB);"); // 2: content
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CACHE_FIVE_MINUTES_HTTP_BEAN\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CacheFiveMinutesHttpBean entity) {
        // Statements are reused, so the old bindings are cleared first. A null url or content is
        // then skipped, goes in as SQL NULL, and does not carry the previous row's value.
        stmt.clearBindings();
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(1, url);
        }
        // time is a primitive, so it is always bound; a bean whose time was never set stores 0.
        stmt.bindLong(2, entity.getTime());
        byte[] content = entity.getContent();
        if (content != null) {
            stmt.bindBlob(3, content);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CacheFiveMinutesHttpBean entity) {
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
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is column offset+0, the URL; a NULL column gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public CacheFiveMinutesHttpBean readEntity(Cursor cursor, int offset) {
        CacheFiveMinutesHttpBean entity = new CacheFiveMinutesHttpBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CacheFiveMinutesHttpBean entity, int offset) {
        entity.setUrl(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        // TIME is NOT NULL, so it is read without a null check.
        entity.setTime(cursor.getLong(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getBlob(offset + 2));
    }

    @Override
    protected final String updateKeyAfterInsert(CacheFiveMinutesHttpBean entity, long rowId) {
        return entity.getUrl();
    }

    @Override
    public String getKey(CacheFiveMinutesHttpBean entity) {
        return entity != null ? entity.getUrl() : null;
    }

    @Override
    public boolean hasKey(CacheFiveMinutesHttpBean entity) {
        // An entity without a URL counts as having no key.
        return entity.getUrl() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets greenDAO update existing rows matched by URL.
        return true;
    }
}
