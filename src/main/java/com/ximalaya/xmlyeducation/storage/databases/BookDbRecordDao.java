package com.ximalaya.xmlyeducation.storage.databases;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ximalaya.xmlyeducation.storage.download.BookDbRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "BOOK_DB_RECORD": books in the local study history.
 */
public class BookDbRecordDao extends AbstractDao<BookDbRecord, Long> {

    public static final String TABLENAME = "BOOK_DB_RECORD";

    public static class Properties {
        public final static Property BookId = new Property(0, long.class, "bookId", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property SubTitle = new Property(2, String.class, "subTitle", false, "SUB_TITLE");
        public final static Property Cover = new Property(3, String.class, "cover", false, "COVER");
        public final static Property BigCover = new Property(4, String.class, "bigCover", false, "BIG_COVER");
        public final static Property MidCover = new Property(5, String.class, "midCover", false, "MID_COVER");
        public final static Property SmallCover = new Property(6, String.class, "smallCover", false, "SMALL_COVER");
        public final static Property Author = new Property(7, String.class, "author", false, "AUTHOR");
        public final static Property Lecturer = new Property(8, String.class, "lecturer", false, "LECTURER");
        public final static Property Duration = new Property(9, int.class, "duration", false, "DURATION");
        public final static Property LastPlayLoc = new Property(10, int.class, "lastPlayLoc", false, "LAST_PLAY_LOC");
        public final static Property Progress = new Property(11, double.class, "progress", false, "PROGRESS");
        public final static Property RecordTime = new Property(12, long.class, "recordTime", false, "RECORD_TIME");
        public final static Property PlayUrlAac64 = new Property(13, String.class, "playUrlAac64", false, "PLAY_URL_AAC64");
        public final static Property PlayUrlAac24 = new Property(14, String.class, "playUrlAac24", false, "PLAY_URL_AAC24");
    }

    public BookDbRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"BOOK_DB_RECORD\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL," +
                "\"TITLE\" TEXT," +
                "\"SUB_TITLE\" TEXT," +
                "\"COVER\" TEXT," +
                "\"BIG_COVER\" TEXT," +
                "\"MID_COVER\" TEXT," +
                "\"SMALL_COVER\" TEXT," +
                "\"AUTHOR\" TEXT," +
                "\"LECTURER\" TEXT," +
                "\"DURATION\" INTEGER NOT NULL," +
                "\"LAST_PLAY_LOC\" INTEGER NOT NULL," +
                "\"PROGRESS\" REAL NOT NULL," +
                "\"RECORD_TIME\" INTEGER NOT NULL," +
                "\"PLAY_URL_AAC64\" TEXT," +
                "\"PLAY_URL_AAC24\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BOOK_DB_RECORD\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BookDbRecord entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getBookId());
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
        String subTitle = entity.getSubTitle();
        if (subTitle != null) {
            stmt.bindString(3, subTitle);
        }
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(4, cover);
        }
        String bigCover = entity.getBigCover();
        if (bigCover != null) {
            stmt.bindString(5, bigCover);
        }
        String midCover = entity.getMidCover();
        if (midCover != null) {
            stmt.bindString(6, midCover);
        }
        String smallCover = entity.getSmallCover();
        if (smallCover != null) {
            stmt.bindString(7, smallCover);
        }
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(8, author);
        }
        String lecturer = entity.getLecturer();
        if (lecturer != null) {
            stmt.bindString(9, lecturer);
        }
        stmt.bindLong(10, entity.getDuration());
        stmt.bindLong(11, entity.getLastPlayLoc());
        stmt.bindDouble(12, entity.getProgress());
        stmt.bindLong(13, entity.getRecordTime());
        String playUrlAac64 = entity.getPlayUrlAac64();
        if (playUrlAac64 != null) {
            stmt.bindString(14, playUrlAac64);
        }
        String playUrlAac24 = entity.getPlayUrlAac24();
        if (playUrlAac24 != null) {
            stmt.bindString(15, playUrlAac24);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BookDbRecord entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getBookId());
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
        String subTitle = entity.getSubTitle();
        if (subTitle != null) {
            stmt.bindString(3, subTitle);
        }
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(4, cover);
        }
        String bigCover = entity.getBigCover();
        if (bigCover != null) {
            stmt.bindString(5, bigCover);
        }
        String midCover = entity.getMidCover();
        if (midCover != null) {
            stmt.bindString(6, midCover);
        }
        String smallCover = entity.getSmallCover();
        if (smallCover != null) {
            stmt.bindString(7, smallCover);
        }
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(8, author);
        }
        String lecturer = entity.getLecturer();
        if (lecturer != null) {
            stmt.bindString(9, lecturer);
        }
        stmt.bindLong(10, entity.getDuration());
        stmt.bindLong(11, entity.getLastPlayLoc());
        stmt.bindDouble(12, entity.getProgress());
        stmt.bindLong(13, entity.getRecordTime());
        String playUrlAac64 = entity.getPlayUrlAac64();
        if (playUrlAac64 != null) {
            stmt.bindString(14, playUrlAac64);
        }
        String playUrlAac24 = entity.getPlayUrlAac24();
        if (playUrlAac24 != null) {
            stmt.bindString(15, playUrlAac24);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }

    @Override
    public BookDbRecord readEntity(Cursor cursor, int offset) {
        return new BookDbRecord(
            cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8),
            cursor.getInt(offset + 9),
            cursor.getInt(offset + 10),
            cursor.getDouble(offset + 11),
            cursor.getLong(offset + 12),
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13),
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14)
        );
    }

    @Override
    public void readEntity(Cursor cursor, BookDbRecord entity, int offset) {
        entity.setBookId(cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSubTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCover(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBigCover(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMidCover(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSmallCover(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAuthor(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLecturer(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDuration(cursor.getInt(offset + 9));
        entity.setLastPlayLoc(cursor.getInt(offset + 10));
        entity.setProgress(cursor.getDouble(offset + 11));
        entity.setRecordTime(cursor.getLong(offset + 12));
        entity.setPlayUrlAac64(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setPlayUrlAac24(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
    }

    @Override
    protected final Long updateKeyAfterInsert(BookDbRecord entity, long rowId) {
        entity.setBookId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(BookDbRecord entity) {
        return entity != null ? entity.getBookId() : null;
    }

    @Override
    public boolean hasKey(BookDbRecord entity) {
        return true;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
