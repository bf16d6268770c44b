package com.ximalaya.xmlyeducation.storage.databases;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ximalaya.xmlyeducation.storage.download.DownloadRequest;

import org.b.a.a.c;
import org.b.a.a_2;

/**
 * Maps DownloadRequest entities to the LOCAL_STORAGE_RESOURCE table, keyed by the text ID column
 * rather than the SQLite rowid.
 */
public class LocalStorageResourceDao extends a_2<DownloadRequest, String> {

    public static final String TABLENAME = "LOCAL_STORAGE_RESOURCE";

    /**
     * Properties of entity DownloadRequest.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 6 must match the column order in createTable and the cursor offsets in
         * readLocalResource. Only id is flagged as the primary key.
         */
        public final static org.b.a.g id = new org.b.a.g(0, String.class, "id", true, "ID");
        public final static org.b.a.g realContentId = new org.b.a.g(1, long.class, "realContentId", false, "REAL_CONTENT_ID");
        public final static org.b.a.g mediaType = new org.b.a.g(2, int.class, "mediaType", false, "MEDIA_TYPE");
        public final static org.b.a.g contentType = new org.b.a.g(3, int.class, "contentType", false, "CONTENT_TYPE");
        public final static org.b.a.g rawType = new org.b.a.g(4, String.class, "rawType", false, "RAW_TYPE");
        public final static org.b.a.g rawJson = new org.b.a.g(5, String.class, "rawJson", false, "RAW_JSON");
        public final static org.b.a.g from = new org.b.a.g(6, int.class, "from", false, "FROM");
    }


    public LocalStorageResourceDao(org.b.a.c.a config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(org.b.a.a.a db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // This column order fixes the bind indexes (ordinal + 1) and the cursor offsets (offset +
        // ordinal) used below. Changing one means changing all three.
        db.a("CREATE TABLE " + constraint + "\"LOCAL_STORAGE_RESOURCE\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"REAL_CONTENT_ID\" INTEGER NOT NULL ," + // 1: realContentId
                "\"MEDIA_TYPE\" INTEGER NOT NULL ," + // 2: mediaType
                "\"CONTENT_TYPE\" INTEGER NOT NULL ," + // 3: contentType
                "\"RAW_TYPE\" TEXT," + // 4: rawType
                "\"RAW_JSON\" TEXT," + // 5: rawJson
                "\"FROM\" INTEGER NOT NULL );"); // 6: from
    }

    /**
     * Bind indexes are 1-based, one above the property ordinal, e.g. id at 1 and from at 7. Keep
     * this overload in step with the SQLiteStatement one.
     */
    protected final void bindValues(c stmt, DownloadRequest entity) {
        stmt.d();

        String id = entity.getId();
        if (id != null) {
            stmt.a(1, id);
        }
        stmt.a(2, entity.getRealContentId());
        stmt.a(3, entity.getMediaType());
        stmt.a(4, entity.getContentType());

        String rawType = entity.getRawType();
        if (rawType != null) {
            stmt.a(5, rawType);
        }

        String rawJson = entity.getRawJson();
        if (rawJson != null) {
            stmt.a(6, rawJson);
        }
        stmt.a(7, entity.getFrom());
    }

    protected final void bindValues(SQLiteStatement stmt, DownloadRequest entity) {
        // Bindings are cleared first so a nullable column skipped below does not keep the value
        // bound for a previous entity.
        stmt.clearBindings();

        String id = entity.getId();
        // A null id is left unbound, so it reaches the NOT NULL primary key as NULL and the row is
        // rejected.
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
     * offset is where this entity's columns start in the cursor. The key is the first of them.
     */
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /**
     * Nullable TEXT columns come back as null on SQL NULL. The NOT NULL integer columns are read
     * directly.
     */
    public DownloadRequest readLocalResource(Cursor cursor, int offset) {
        return new DownloadRequest(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0),
                cursor.getLong(offset + 1),
                cursor.getInt(offset + 2),
                cursor.getInt(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
                cursor.getInt(offset + 6));
    }


    /**
     * rowId is ignored because the key is the text id.
     */
    protected final String keyOf(DownloadRequest entity, long rowId) {
        return entity.getId();
    }

    public String keyOf(DownloadRequest entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * The overrides below only delegate to the named methods above.
     */
    @Override
    public String c(Cursor current, int offset) {
        return readKey(current, offset);
    }

    @Override
    public DownloadRequest d(Cursor current, int offset) {
        return readLocalResource(current, offset);
    }

    @Override
    protected String a(DownloadRequest entity, long rowId) {
        return keyOf(entity, rowId);
    }

    @Override
    public String a(DownloadRequest entity) {
        return keyOf(entity);
    }

    @Override
    protected void a(c stmt, DownloadRequest entity) {
        bindValues(stmt, entity);
    }

    @Override
    protected void a(SQLiteStatement stmt, DownloadRequest entity) {
        bindValues(stmt, entity);
    }

}
