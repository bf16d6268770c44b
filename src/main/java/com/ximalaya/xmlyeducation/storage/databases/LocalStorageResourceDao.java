/*
 * Maps DownloadRequest entities to rows of the LOCAL_STORAGE_RESOURCE table, keyed by a text id
 * that the entity supplies instead of a SQLite row id. Properties gives the seven columns their
 * ordinals, and createTable builds the table in that order. bindValues writes an entity into a
 * statement at position ordinal plus one, and both readEntity methods read a cursor row back from
 * a given offset. The greenDAO base class calls these methods for insert, update, load and query.
 */
package com.ximalaya.xmlyeducation.storage.databases;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ximalaya.xmlyeducation.storage.download.DownloadRequest;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class LocalStorageResourceDao extends AbstractDao<DownloadRequest, String> {

    public static final String TABLENAME = "LOCAL_STORAGE_RESOURCE";

    /**
     * Properties of entity DownloadRequest.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 6 must match the column order in createTable and the cursor offsets in
         * readEntity. Only id is flagged as the primary key.
         */
        public final static Property id = new Property(0, String.class, "id", true, "ID");
        public final static Property realContentId = new Property(1, long.class, "realContentId", false, "REAL_CONTENT_ID");
        public final static Property mediaType = new Property(2, int.class, "mediaType", false, "MEDIA_TYPE");
        public final static Property contentType = new Property(3, int.class, "contentType", false, "CONTENT_TYPE");
        public final static Property rawType = new Property(4, String.class, "rawType", false, "RAW_TYPE");
        public final static Property rawJson = new Property(5, String.class, "rawJson", false, "RAW_JSON");
        public final static Property from = new Property(6, int.class, "from", false, "FROM");
    }


    public LocalStorageResourceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With IF NOT EXISTS the statement does nothing when the table is present; without it
        // SQLite reports an error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // FROM is an SQL keyword, so quoting the column names keeps it usable as a column name.
        db.execSQL("CREATE TABLE " + constraint + "\"LOCAL_STORAGE_RESOURCE\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"REAL_CONTENT_ID\" INTEGER NOT NULL ," + // 1: realContentId
                "\"MEDIA_TYPE\" INTEGER NOT NULL ," + // 2: mediaType
                "\"CONTENT_TYPE\" INTEGER NOT NULL ," + // 3: contentType
                "\"RAW_TYPE\" TEXT," + // 4: rawType
                "\"RAW_JSON\" TEXT," + // 5: rawJson
                "\"FROM\" INTEGER NOT NULL );"); // 6: from
    }

    protected final void bindValues(DatabaseStatement stmt, DownloadRequest entity) {
        // Clearing first matters because null strings are skipped instead of bound, so without it
        // a value from the previously bound entity would stay in place; cleared parameters are
        // NULL.
        stmt.clearBindings();

        // A null id leaves parameter 1 as NULL, which the NOT NULL primary key rejects, so an
        // entity needs its id before it is stored.
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        // Numeric fields are bound unconditionally; for example mediaType has ordinal 2 and goes
        // to parameter 3.
        stmt.bindLong(2, entity.getRealContentId());
        stmt.bindLong(3, entity.getMediaType());
        stmt.bindLong(4, entity.getContentType());

        String rawType = entity.getRawType();
        if (rawType != null) {
            stmt.bindString(5, rawType);
        }

        String rawJson = entity.getRawJson();
        if (rawJson != null) {
            stmt.bindString(6, rawJson);
        }
        stmt.bindLong(7, entity.getFrom());
    }

    /**
     * Same binding as the DatabaseStatement overload, for the platform statement type.
     */
    protected final void bindValues(SQLiteStatement stmt, DownloadRequest entity) {
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        stmt.bindLong(2, entity.getRealContentId());
        stmt.bindLong(3, entity.getMediaType());
        stmt.bindLong(4, entity.getContentType());

        String rawType = entity.getRawType();
        if (rawType != null) {
            stmt.bindString(5, rawType);
        }

        String rawJson = entity.getRawJson();
        if (rawJson != null) {
            stmt.bindString(6, rawJson);
        }
        stmt.bindLong(7, entity.getFrom());
    }

    /**
     * offset is the cursor index of this table's first column, so the key sits at offset plus 0.
     */
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /**
     * Reads columns in ordinal order; for example, with offset 0, rawJson comes from index 5. Text
     * columns check isNull so a NULL becomes null, while the numeric columns are NOT NULL and are
     * read directly.
     */
    public DownloadRequest readEntity(Cursor cursor, int offset) {
        return new DownloadRequest(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0),
                cursor.getLong(offset + 1),
                cursor.getInt(offset + 2),
                cursor.getInt(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
                cursor.getInt(offset + 6));
    }


    /**
     * Returns the entity's own id and ignores rowId, because the primary key is the text id, not
     * the SQLite row id.
     */
    protected final String updateKeyAfterInsert(DownloadRequest entity, long rowId) {
        return entity.getId();
    }

    public String getKey(DownloadRequest entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DownloadRequest entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public void readEntity(Cursor cursor, DownloadRequest entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setRealContentId(cursor.getLong(offset + 1));
        entity.setMediaType(cursor.getInt(offset + 2));
        entity.setContentType(cursor.getInt(offset + 3));
        entity.setRawType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRawJson(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFrom(cursor.getInt(offset + 6));
    }
}
