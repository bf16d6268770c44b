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
        public final static Property Intro = new Property(2, String.class, "intro", false, "INTRO");
        public final static Property Cover = new Property(3, String.class, "cover", false, "COVER");
        public final static Property UpdateTime = new Property(4, String.class, "updateTime", false, "UPDATE_TIME");
        public final static Property UpdateCount = new Property(5, int.class, "updateCount", false, "UPDATE_COUNT");
        public final static Property TotalCount = new Property(6, int.class, "totalCount", false, "TOTAL_COUNT");
        public final static Property Score = new Property(7, double.class, "score", false, "SCORE");
        public final static Property StudyTime = new Property(8, long.class, "studyTime", false, "STUDY_TIME");
        public final static Property Extra = new Property(9, String.class, "extra", false, "EXTRA");
    }

    public BookDbRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"BOOK_DB_RECORD\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL," +
                "\"TITLE\" TEXT," +
                "\"INTRO\" TEXT," +
                "\"COVER\" TEXT," +
                "\"UPDATE_TIME\" TEXT," +
                "\"UPDATE_COUNT\" INTEGER NOT NULL," +
                "\"TOTAL_COUNT\" INTEGER NOT NULL," +
                "\"SCORE\" REAL NOT NULL," +
                "\"STUDY_TIME\" INTEGER NOT NULL," +
                "\"EXTRA\" TEXT);");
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
        String intro = entity.getIntro();
        if (intro != null) {
            stmt.bindString(3, intro);
        }
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(4, cover);
        }
        String updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindString(5, updateTime);
        }
        stmt.bindLong(6, entity.getUpdateCount());
        stmt.bindLong(7, entity.getTotalCount());
        stmt.bindDouble(8, entity.getScore());
        stmt.bindLong(9, entity.getStudyTime());
        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(10, extra);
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
        String intro = entity.getIntro();
        if (intro != null) {
            stmt.bindString(3, intro);
        }
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(4, cover);
        }
        String updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindString(5, updateTime);
        }
        stmt.bindLong(6, entity.getUpdateCount());
        stmt.bindLong(7, entity.getTotalCount());
        stmt.bindDouble(8, entity.getScore());
        stmt.bindLong(9, entity.getStudyTime());
        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(10, extra);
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
            cursor.getInt(offset + 5),
            cursor.getInt(offset + 6),
            cursor.getDouble(offset + 7),
            cursor.getLong(offset + 8),
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9)
        );
    }

    @Override
    public void readEntity(Cursor cursor, BookDbRecord entity, int offset) {
        entity.setBookId(cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIntro(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCover(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUpdateTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUpdateCount(cursor.getInt(offset + 5));
        entity.setTotalCount(cursor.getInt(offset + 6));
        entity.setScore(cursor.getDouble(offset + 7));
        entity.setStudyTime(cursor.getLong(offset + 8));
        entity.setExtra(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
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
