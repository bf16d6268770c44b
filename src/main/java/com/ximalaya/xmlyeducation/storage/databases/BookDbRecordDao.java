/*
 * Maps BookDbRecord objects to rows of the BOOK_DB_RECORD table through greenDAO's AbstractDao,
 * keyed by the book id held in the _id column. createTable and dropTable manage the schema. The
 * two bindValues overloads write an entity's fields into a prepared insert or update statement,
 * and readKey and the readEntity pair turn cursor rows back into entities. All of them share one
 * column order, fixed by the ordinals in Properties: ordinal n is SQL parameter n+1 and cursor
 * column offset+n, so adding or moving a field means changing every method in step.
 */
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

    /**
     * The table name is also spelled out literally in the SQL of createTable and dropTable.
     */
    public static final String TABLENAME = "BOOK_DB_RECORD";

    /**
     * Property metadata used for query building: the first argument is the column ordinal, the
     * fourth marks the primary key, and the last is the SQL column name.
     */
    public static class Properties {
        /**
         * bookId is the primary key and is stored in the _id column, an INTEGER PRIMARY KEY, so
         * the book id itself serves as the SQLite row id.
         */
        public final static Property BookId = new Property(0, long.class, "bookId", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Intro = new Property(2, String.class, "intro", false, "INTRO");
        public final static Property Cover = new Property(3, String.class, "cover", false, "COVER");
        /**
         * updateTime is text, unlike the long studyTime and recordTime, so it is written and read
         * as a string.
         */
        public final static Property UpdateTime = new Property(4, String.class, "updateTime", false, "UPDATE_TIME");
        public final static Property UpdateCount = new Property(5, int.class, "updateCount", false, "UPDATE_COUNT");
        public final static Property TotalCount = new Property(6, int.class, "totalCount", false, "TOTAL_COUNT");
        public final static Property Score = new Property(7, double.class, "score", false, "SCORE");
        public final static Property StudyTime = new Property(8, long.class, "studyTime", false, "STUDY_TIME");
        public final static Property Extra = new Property(9, String.class, "extra", false, "EXTRA");
        public final static Property SubTitle = new Property(10, String.class, "subTitle", false, "SUB_TITLE");
        public final static Property BigCover = new Property(11, String.class, "bigCover", false, "BIG_COVER");
        public final static Property MidCover = new Property(12, String.class, "midCover", false, "MID_COVER");
        public final static Property SmallCover = new Property(13, String.class, "smallCover", false, "SMALL_COVER");
        public final static Property Author = new Property(14, String.class, "author", false, "AUTHOR");
        public final static Property Lecturer = new Property(15, String.class, "lecturer", false, "LECTURER");
        public final static Property Duration = new Property(16, int.class, "duration", false, "DURATION");
        public final static Property LastPlayLoc = new Property(17, int.class, "lastPlayLoc", false, "LAST_PLAY_LOC");
        public final static Property Progress = new Property(18, double.class, "progress", false, "PROGRESS");
        public final static Property RecordTime = new Property(19, long.class, "recordTime", false, "RECORD_TIME");
        /**
         * The two play URLs are the last columns, at ordinals 20 and 21, and are bound at
         * parameters 21 and 22.
         */
        public final static Property PlayUrlAac64 = new Property(20, String.class, "playUrlAac64", false, "PLAY_URL_AAC64");
        public final static Property PlayUrlAac24 = new Property(21, String.class, "playUrlAac24", false, "PLAY_URL_AAC24");
    }

    /**
     * Both arguments go straight to the greenDAO base class, which takes the table and statement
     * details from the config.
     */
    public BookDbRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on a
     * database that already has the table does nothing instead of failing.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The column order here must match the Properties ordinals. Primitive fields get NOT NULL
        // columns, while String fields stay nullable.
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
                "\"EXTRA\" TEXT," +
                "\"SUB_TITLE\" TEXT," +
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

    /**
     * ifExists adds IF EXISTS, so dropping an absent table does not raise an SQL error. The
     * table's rows are lost either way.
     */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BOOK_DB_RECORD\"");
    }

    /**
     * Fills a greenDAO DatabaseStatement. It mirrors the SQLiteStatement overload line for line,
     * and the two must change together.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, BookDbRecord entity) {
        // The statement is reused between entities. Clearing it first makes every skipped null
        // string bind as SQL NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
        // Parameter indexes are one-based: bookId, at ordinal 0, binds at index 1, and each later
        // field binds at its ordinal plus one.
        stmt.bindLong(1, entity.getBookId());
        String title = entity.getTitle();
        // Only non-null strings are bound. A null title leaves parameter 2 as NULL, which the
        // nullable TITLE column accepts.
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
        // bindLong widens the int fields to long, and the INTEGER columns hold them unchanged.
        stmt.bindLong(6, entity.getUpdateCount());
        stmt.bindLong(7, entity.getTotalCount());
        // score, and later progress, bind as doubles into REAL columns.
        stmt.bindDouble(8, entity.getScore());
        stmt.bindLong(9, entity.getStudyTime());
        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(10, extra);
        }
        String subTitle = entity.getSubTitle();
        if (subTitle != null) {
            stmt.bindString(11, subTitle);
        }
        String bigCover = entity.getBigCover();
        if (bigCover != null) {
            stmt.bindString(12, bigCover);
        }
        String midCover = entity.getMidCover();
        if (midCover != null) {
            stmt.bindString(13, midCover);
        }
        String smallCover = entity.getSmallCover();
        if (smallCover != null) {
            stmt.bindString(14, smallCover);
        }
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(15, author);
        }
        String lecturer = entity.getLecturer();
        if (lecturer != null) {
            stmt.bindString(16, lecturer);
        }
        // duration and lastPlayLoc are ints and are always bound, so an entity that never set them
        // stores 0 rather than NULL.
        stmt.bindLong(17, entity.getDuration());
        stmt.bindLong(18, entity.getLastPlayLoc());
        stmt.bindDouble(19, entity.getProgress());
        stmt.bindLong(20, entity.getRecordTime());
        String playUrlAac64 = entity.getPlayUrlAac64();
        if (playUrlAac64 != null) {
            stmt.bindString(21, playUrlAac64);
        }
        String playUrlAac24 = entity.getPlayUrlAac24();
        if (playUrlAac24 != null) {
            stmt.bindString(22, playUrlAac24);
        }
    }

    /**
     * Android SQLiteStatement version of the binding above, with the same parameter indexes and
     * the same null handling.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, BookDbRecord entity) {
        // Cleared for the same reason as in the other overload: a null string field must end up as
        // NULL, not as a leftover value.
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
        String subTitle = entity.getSubTitle();
        if (subTitle != null) {
            stmt.bindString(11, subTitle);
        }
        String bigCover = entity.getBigCover();
        if (bigCover != null) {
            stmt.bindString(12, bigCover);
        }
        String midCover = entity.getMidCover();
        if (midCover != null) {
            stmt.bindString(13, midCover);
        }
        String smallCover = entity.getSmallCover();
        if (smallCover != null) {
            stmt.bindString(14, smallCover);
        }
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(15, author);
        }
        String lecturer = entity.getLecturer();
        if (lecturer != null) {
            stmt.bindString(16, lecturer);
        }
        stmt.bindLong(17, entity.getDuration());
        stmt.bindLong(18, entity.getLastPlayLoc());
        stmt.bindDouble(19, entity.getProgress());
        stmt.bindLong(20, entity.getRecordTime());
        String playUrlAac64 = entity.getPlayUrlAac64();
        if (playUrlAac64 != null) {
            stmt.bindString(21, playUrlAac64);
        }
        String playUrlAac24 = entity.getPlayUrlAac24();
        if (playUrlAac24 != null) {
            stmt.bindString(22, playUrlAac24);
        }
    }

    /**
     * Reads the _id column at offset + 0 and boxes it. The column is NOT NULL, so no null check is
     * made.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }

    /**
     * Builds a fresh entity from the columns starting at offset and passes them positionally to
     * the 22-argument constructor. With offset 3, for example, bookId comes from column 3 and
     * playUrlAac24 from column 24.
     */
    @Override
    public BookDbRecord readEntity(Cursor cursor, int offset) {
        // Text columns go through isNull so that a NULL cell becomes a null field. The NOT NULL
        // numeric columns are read directly.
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
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9),
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10),
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11),
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12),
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13),
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14),
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15),
            cursor.getInt(offset + 16),
            cursor.getInt(offset + 17),
            cursor.getDouble(offset + 18),
            cursor.getLong(offset + 19),
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20),
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21)
        );
    }

    /**
     * Overwrites every field of an existing entity from the same column layout, which refreshes an
     * instance in place instead of allocating a new one.
     */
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
        entity.setSubTitle(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setBigCover(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setMidCover(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setSmallCover(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setAuthor(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setLecturer(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setDuration(cursor.getInt(offset + 16));
        entity.setLastPlayLoc(cursor.getInt(offset + 17));
        entity.setProgress(cursor.getDouble(offset + 18));
        entity.setRecordTime(cursor.getLong(offset + 19));
        entity.setPlayUrlAac64(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setPlayUrlAac24(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
    }

    /**
     * After an insert, greenDAO passes in the new SQLite row id. Because _id is an INTEGER PRIMARY
     * KEY, that row id equals the bookId that was bound, so the setter stores back the same value.
     */
    @Override
    protected final Long updateKeyAfterInsert(BookDbRecord entity, long rowId) {
        entity.setBookId(rowId);
        return rowId;
    }

    /**
     * A null entity yields a null key instead of an exception; otherwise the primitive bookId is
     * boxed.
     */
    @Override
    public Long getKey(BookDbRecord entity) {
        return entity != null ? entity.getBookId() : null;
    }

    /**
     * Always true, because bookId is a primitive and can never be missing. A record with bookId 0
     * is therefore also treated as already keyed.
     */
    @Override
    public boolean hasKey(BookDbRecord entity) {
        return true;
    }

    /**
     * Lets greenDAO write values back into the entity after an insert, through
     * updateKeyAfterInsert, and refresh it in place.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
