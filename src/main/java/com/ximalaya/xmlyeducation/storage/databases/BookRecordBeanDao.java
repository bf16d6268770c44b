/*
 * Stores BookPlayRecord objects in the BOOK_RECORD_BEAN table through greenDAO, keyed by the
 * string KEY column rather than a numeric row id. The ordinals in Properties fix one column order,
 * which createTable, both bindValues overloads and both readEntity methods follow: ordinal n is
 * SQL parameter n+1 and cursor column offset+n.
 */
package com.ximalaya.xmlyeducation.storage.databases;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ximalaya.xmlyeducation.service.record2.BookPlayRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "BOOK_RECORD_BEAN": book play progress per user.
 */
public class BookRecordBeanDao extends AbstractDao<BookPlayRecord, String> {

    public static final String TABLENAME = "BOOK_RECORD_BEAN";

    public static class Properties {
        /**
         * The primary key and the only String column; the other seven columns are NOT NULL
         * numbers.
         */
        public final static Property Key = new Property(0, String.class, "key", true, "KEY");
        public final static Property Uid = new Property(1, long.class, "uid", false, "UID");
        public final static Property EnterpriseId = new Property(2, int.class, "enterpriseId", false, "ENTERPRISE_ID");
        public final static Property BookId = new Property(3, long.class, "bookId", false, "BOOK_ID");
        public final static Property CurrentChapterId = new Property(4, long.class, "currentChapterId", false, "CURRENT_CHAPTER_ID");
        public final static Property PositionOfCurrentChapter = new Property(5, int.class, "positionOfCurrentChapter", false, "POSITION_OF_CURRENT_CHAPTER");
        public final static Property Progress = new Property(6, double.class, "progress", false, "PROGRESS");
        public final static Property UpdateTime = new Property(7, long.class, "updateTime", false, "UPDATE_TIME");
    }

    public BookRecordBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * ifNotExists makes this a no-op on a database that already has the table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // KEY is TEXT PRIMARY KEY NOT NULL, so each record needs a non-null key that differs from
        // every other row's key.
        db.execSQL("CREATE TABLE " + constraint + "\"BOOK_RECORD_BEAN\" (" +
                "\"KEY\" TEXT PRIMARY KEY NOT NULL," +
                "\"UID\" INTEGER NOT NULL," +
                "\"ENTERPRISE_ID\" INTEGER NOT NULL," +
                "\"BOOK_ID\" INTEGER NOT NULL," +
                "\"CURRENT_CHAPTER_ID\" INTEGER NOT NULL," +
                "\"POSITION_OF_CURRENT_CHAPTER\" INTEGER NOT NULL," +
                "\"PROGRESS\" REAL NOT NULL," +
                "\"UPDATE_TIME\" INTEGER NOT NULL);");
    }

    /**
     * ifExists suppresses the error when the table is absent.
     */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BOOK_RECORD_BEAN\"");
    }

    /**
     * Mirror of the SQLiteStatement overload below; the two must stay identical.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, BookPlayRecord entity) {
        // Clearing first means a null key leaves parameter 1 as NULL rather than a previous
        // record's key, and the NOT NULL constraint then rejects the write.
        stmt.clearBindings();
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(1, key);
        }
        // enterpriseId and positionOfCurrentChapter are ints, widened to long for bindLong.
        stmt.bindLong(2, entity.getUid());
        stmt.bindLong(3, entity.getEnterpriseId());
        stmt.bindLong(4, entity.getBookId());
        stmt.bindLong(5, entity.getCurrentChapterId());
        stmt.bindLong(6, entity.getPositionOfCurrentChapter());
        stmt.bindDouble(7, entity.getProgress());
        stmt.bindLong(8, entity.getUpdateTime());
    }

    /**
     * Uses the same indexes and null handling as the DatabaseStatement overload.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, BookPlayRecord entity) {
        stmt.clearBindings();
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(1, key);
        }
        stmt.bindLong(2, entity.getUid());
        stmt.bindLong(3, entity.getEnterpriseId());
        stmt.bindLong(4, entity.getBookId());
        stmt.bindLong(5, entity.getCurrentChapterId());
        stmt.bindLong(6, entity.getPositionOfCurrentChapter());
        stmt.bindDouble(7, entity.getProgress());
        stmt.bindLong(8, entity.getUpdateTime());
    }

    /**
     * Reads the key from offset + 0 and maps a NULL cell to null.
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /**
     * Passes columns offset+0 through offset+7 positionally to the eight-argument constructor, so
     * that constructor's parameter order must match the table's column order.
     */
    @Override
    public BookPlayRecord readEntity(Cursor cursor, int offset) {
        return new BookPlayRecord(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0),
            cursor.getLong(offset + 1),
            cursor.getInt(offset + 2),
            cursor.getLong(offset + 3),
            cursor.getLong(offset + 4),
            cursor.getInt(offset + 5),
            cursor.getDouble(offset + 6),
            cursor.getLong(offset + 7)
        );
    }

    /**
     * Refreshes an existing record in place from the same columns, with one setter per column.
     */
    @Override
    public void readEntity(Cursor cursor, BookPlayRecord entity, int offset) {
        entity.setKey(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUid(cursor.getLong(offset + 1));
        entity.setEnterpriseId(cursor.getInt(offset + 2));
        entity.setBookId(cursor.getLong(offset + 3));
        entity.setCurrentChapterId(cursor.getLong(offset + 4));
        entity.setPositionOfCurrentChapter(cursor.getInt(offset + 5));
        entity.setProgress(cursor.getDouble(offset + 6));
        entity.setUpdateTime(cursor.getLong(offset + 7));
    }

    /**
     * The SQLite row id is ignored, because the key is a text column that the caller has already
     * set. The entity is left untouched and its own key is returned.
     */
    @Override
    protected final String updateKeyAfterInsert(BookPlayRecord entity, long rowId) {
        return entity.getKey();
    }

    /**
     * Null-safe: a null entity gives a null key.
     */
    @Override
    public String getKey(BookPlayRecord entity) {
        return entity != null ? entity.getKey() : null;
    }

    /**
     * A record with a null key counts as having no key. greenDAO's save therefore takes the insert
     * path for it instead of the update path.
     */
    @Override
    public boolean hasKey(BookPlayRecord entity) {
        return entity.getKey() != null;
    }

    /**
     * Allows greenDAO to write back into the entity after an insert, which changes nothing here
     * because updateKeyAfterInsert only returns the key.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
