/*
 * Persists DownloadRecord objects in COMMON_DOWN_LOAD_RECORD, keyed by a String id rather than an
 * SQLite row id. createTable defines seventeen columns, the bindValues overloads write an entity
 * into an insert or update statement, and readEntity either builds a new record through its
 * all-fields constructor or refills an existing one from a cursor. Property ordinals, CREATE
 * column order, bind positions (ordinal plus one) and cursor reads (offset plus ordinal) must stay
 * aligned. Because the key is text, the row id an insert returns is not used as the key.
 */
package com.ximalaya.xmlyeducation.storage.databases;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ximalaya.xmlyeducation.storage.download.DownloadRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "COMMON_DOWN_LOAD_RECORD".
*/
public class CommonDownLoadRecordDao extends AbstractDao<DownloadRecord, String> {

    public static final String TABLENAME = "COMMON_DOWN_LOAD_RECORD";

    /**
     * Properties of entity DownloadRecord.
    */
    public static class Properties {
        /**
         * The key column is TEXT PRIMARY KEY NOT NULL, so the caller must set id before inserting;
         * SQLite rejects a row whose id stays null.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        /**
         * Properties with primitive types map to NOT NULL columns and are bound unconditionally,
         * while the String ones map to nullable TEXT columns.
         */
        public final static Property RealContentId = new Property(1, long.class, "realContentId", false, "REAL_CONTENT_ID");
        public final static Property GroupContentId = new Property(2, long.class, "groupContentId", false, "GROUP_CONTENT_ID");
        public final static Property GenerateId = new Property(3, int.class, "generateId", false, "GENERATE_ID");
        public final static Property MediaType = new Property(4, int.class, "mediaType", false, "MEDIA_TYPE");
        public final static Property ContentType = new Property(5, int.class, "contentType", false, "CONTENT_TYPE");
        public final static Property DownloadProgress = new Property(6, int.class, "downloadProgress", false, "DOWNLOAD_PROGRESS");
        public final static Property FilePath = new Property(7, String.class, "filePath", false, "FILE_PATH");
        public final static Property Cover = new Property(8, String.class, "cover", false, "COVER");
        public final static Property Author = new Property(9, String.class, "author", false, "AUTHOR");
        public final static Property Lecturer = new Property(10, String.class, "lecturer", false, "LECTURER");
        public final static Property Intro = new Property(11, String.class, "intro", false, "INTRO");
        public final static Property Duration = new Property(12, int.class, "duration", false, "DURATION");
        public final static Property Title = new Property(13, String.class, "title", false, "TITLE");
        public final static Property Status = new Property(14, int.class, "status", false, "STATUS");
        public final static Property TotalSize = new Property(15, int.class, "totalSize", false, "TOTAL_SIZE");
        public final static Property DownloadUrl = new Property(16, String.class, "downloadUrl", false, "DOWNLOAD_URL");
    }







    public CommonDownLoadRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The prefix lets createTable run on a database that may already contain this table
        // without raising an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The nine numeric columns are NOT NULL, matching the primitive getters bound without
        // checks, and the string columns other than ID may hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"COMMON_DOWN_LOAD_RECORD\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"REAL_CONTENT_ID\" INTEGER NOT NULL ," + // 1: realContentId
                "\"GROUP_CONTENT_ID\" INTEGER NOT NULL ," + // 2: groupContentId
                "\"GENERATE_ID\" INTEGER NOT NULL ," + // 3: generateId
                "\"MEDIA_TYPE\" INTEGER NOT NULL ," + // 4: mediaType
                "\"CONTENT_TYPE\" INTEGER NOT NULL ," + // 5: contentType
                "\"DOWNLOAD_PROGRESS\" INTEGER NOT NULL ," + // 6: downloadProgress
                "\"FILE_PATH\" TEXT," + // 7: filePath
                "\"COVER\" TEXT," + // 8: cover
                "\"AUTHOR\" TEXT," + // 9: author
                "\"LECTURER\" TEXT," + // 10: lecturer
                "\"INTRO\" TEXT," + // 11: intro
                "\"DURATION\" INTEGER NOT NULL ," + // 12: duration
                "\"TITLE\" TEXT," + // 13: title
                "\"STATUS\" INTEGER NOT NULL ," + // 14: status
                "\"TOTAL_SIZE\" INTEGER NOT NULL ," + // 15: totalSize
                "\"DOWNLOAD_URL\" TEXT);"); // 16: downloadUrl
    }

    protected final void bindValues(DatabaseStatement stmt, DownloadRecord entity) {
        // The statement is reused, so clearing it makes every skipped null string bind as NULL
        // instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        // A null id is left unbound, which makes the insert fail on the NOT NULL key column.
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        // Each int getter is widened to long by bindLong; for example mediaType, ordinal 4, binds
        // at position 5.
        stmt.bindLong(2, entity.getRealContentId());
        stmt.bindLong(3, entity.getGroupContentId());
        stmt.bindLong(4, entity.getGenerateId());
        stmt.bindLong(5, entity.getMediaType());
        stmt.bindLong(6, entity.getContentType());
        stmt.bindLong(7, entity.getDownloadProgress());
 
        // Nullable strings are bound only when present, so a missing file path is stored as NULL.
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(8, filePath);
        }
 
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(9, cover);
        }
 
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(10, author);
        }
 
        String lecturer = entity.getLecturer();
        if (lecturer != null) {
            stmt.bindString(11, lecturer);
        }
 
        String intro = entity.getIntro();
        if (intro != null) {
            stmt.bindString(12, intro);
        }
        // duration sits between the text columns at position 13, because positions follow table
        // column order, not field type.
        stmt.bindLong(13, entity.getDuration());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(14, title);
        }
        stmt.bindLong(15, entity.getStatus());
        stmt.bindLong(16, entity.getTotalSize());
 
        // downloadUrl is the last column, ordinal 16, bound at 17, matching the seventeen columns
        // of the table.
        String downloadUrl = entity.getDownloadUrl();
        if (downloadUrl != null) {
            stmt.bindString(17, downloadUrl);
        }
    }

    /**
     * Same mapping for the platform SQLiteStatement; its positions must stay identical to the
     * DatabaseStatement overload.
     */
    protected final void bindValues(SQLiteStatement stmt, DownloadRecord entity) {
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        stmt.bindLong(2, entity.getRealContentId());
        stmt.bindLong(3, entity.getGroupContentId());
        stmt.bindLong(4, entity.getGenerateId());
        stmt.bindLong(5, entity.getMediaType());
        stmt.bindLong(6, entity.getContentType());
        stmt.bindLong(7, entity.getDownloadProgress());
 
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(8, filePath);
        }
 
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(9, cover);
        }
 
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(10, author);
        }
 
        String lecturer = entity.getLecturer();
        if (lecturer != null) {
            stmt.bindString(11, lecturer);
        }
 
        String intro = entity.getIntro();
        if (intro != null) {
            stmt.bindString(12, intro);
        }
        stmt.bindLong(13, entity.getDuration());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(14, title);
        }
        stmt.bindLong(15, entity.getStatus());
        stmt.bindLong(16, entity.getTotalSize());
 
        String downloadUrl = entity.getDownloadUrl();
        if (downloadUrl != null) {
            stmt.bindString(17, downloadUrl);
        }
    }

    public String readKey(Cursor cursor, int offset) {
        // The text key sits at offset+0; a NULL there comes back as a null key instead of an
        // exception.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    public DownloadRecord readEntity(Cursor cursor, int offset) {
        // Arguments follow column order and must match the DownloadRecord constructor's parameter
        // order; only string columns are null-checked, since the numeric ones are NOT NULL.
        DownloadRecord entity = new DownloadRecord(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.getLong(offset + 1), // realContentId
            cursor.getLong(offset + 2), // groupContentId
            cursor.getInt(offset + 3), // generateId
            cursor.getInt(offset + 4), // mediaType
            cursor.getInt(offset + 5), // contentType
            cursor.getInt(offset + 6), // downloadProgress
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // filePath
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // cover
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // author
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // lecturer
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // intro
            cursor.getInt(offset + 12), // duration
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // title
            cursor.getInt(offset + 14), // status
            cursor.getInt(offset + 15), // totalSize
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16) // downloadUrl
        );
        return entity;
    }
    
    protected final String updateKeyAfterInsert(DownloadRecord entity, long rowId) {
        // The SQLite row id is not used: the key is the text id the caller already set, returned
        // unchanged.
        return entity.getId();
    }
    
    public String getKey(DownloadRecord entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DownloadRecord entity) {
        // A record with a null id is reported as having no key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public void readEntity(Cursor cursor, DownloadRecord entity, int offset) {
        // Refills an existing record in place with the same offsets as the constructor-based
        // readEntity, so the two must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setRealContentId(cursor.getLong(offset + 1));
        entity.setGroupContentId(cursor.getLong(offset + 2));
        entity.setGenerateId(cursor.getInt(offset + 3));
        entity.setMediaType(cursor.getInt(offset + 4));
        entity.setContentType(cursor.getInt(offset + 5));
        entity.setDownloadProgress(cursor.getInt(offset + 6));
        entity.setFilePath(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCover(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setAuthor(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setLecturer(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setIntro(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setDuration(cursor.getInt(offset + 12));
        entity.setTitle(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setStatus(cursor.getInt(offset + 14));
        entity.setTotalSize(cursor.getInt(offset + 15));
        entity.setDownloadUrl(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
    }
}
