/*
 * Maps DownloadBean objects to rows of the DOWNLOAD_BEAN SQLite table through greenDAO, keyed by a
 * string id. Values go out through the bindValues overloads, in column order, into statements the
 * base class prepares. They come back through readEntity at a cursor offset. attachEntity hands
 * the DaoSession kept at construction to each entity the base class attaches. Two columns may be
 * NULL: ID is bound only when present, and RESOURCE_ID is the only optional data column. Unlike
 * the other record DAOs, this one holds session state.
 */
package com.ximalaya.xmlyeducation.storage.databases;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ximalaya.xmlyeducation.service.download.bean.DownloadBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "DOWNLOAD_BEAN".
*/
public class DownloadBeanDao extends AbstractDao<DownloadBean, String> {

    public static final String TABLENAME = "DOWNLOAD_BEAN";

    /**
     * Properties of entity DownloadBean.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property UserId = new Property(1, long.class, "userId", false, "USER_ID");
        public final static Property EnterpriseId = new Property(2, int.class, "enterpriseId", false, "ENTERPRISE_ID");
        public final static Property ResourceId = new Property(3, String.class, "resourceId", false, "RESOURCE_ID");
        public final static Property RealContentId = new Property(4, long.class, "realContentId", false, "REAL_CONTENT_ID");
        public final static Property ContentType = new Property(5, int.class, "contentType", false, "CONTENT_TYPE");
        public final static Property MediaType = new Property(6, int.class, "mediaType", false, "MEDIA_TYPE");
        public final static Property DownloadTime = new Property(7, long.class, "downloadTime", false, "DOWNLOAD_TIME");
    }

    /**
     * This is the session passed to the constructor. It is kept only so attachEntity can give it
     * to each entity.
     */
    private DaoSession daoSession;

    
    public DownloadBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS " : "";
        // RESOURCE_ID is the one data column without NOT NULL, so a download with no resource id
        // can still be stored. The Property at ordinal 3 and the index-4 binding both depend on
        // this column order.
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOAD_BEAN\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"USER_ID\" INTEGER NOT NULL ," + // 1: userId
                "\"ENTERPRISE_ID\" INTEGER NOT NULL ," + // 2: enterpriseId
                "\"RESOURCE_ID\" TEXT," + // 3: resourceId
                "\"REAL_CONTENT_ID\" INTEGER NOT NULL ," + // 4: realContentId
                "\"CONTENT_TYPE\" INTEGER NOT NULL ," + // 5: contentType
                "\"MEDIA_TYPE\" INTEGER NOT NULL ," + // 6: mediaType
                "\"DOWNLOAD_TIME\" INTEGER NOT NULL );"); // 7: downloadTime
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DownloadBean entity) {
        // Clearing first matters because RESOURCE_ID is bound only when present. Without it, a
        // statement reused after another entity could keep that entity's resource id instead of
        // leaving NULL.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        // int fields such as enterpriseId are widened to long for bindLong. Each index is the
        // Property ordinal plus one, so userId (ordinal 1) goes to index 2.
        stmt.bindLong(2, entity.getUserId());
        stmt.bindLong(3, entity.getEnterpriseId());
 
        // A null resourceId is left unbound, so the column stores NULL. readEntity turns that NULL
        // back into null.
        String resourceId = entity.getResourceId();
        if (resourceId != null) {
            stmt.bindString(4, resourceId);
        }
        stmt.bindLong(5, entity.getRealContentId());
        stmt.bindLong(6, entity.getContentType());
        stmt.bindLong(7, entity.getMediaType());
        stmt.bindLong(8, entity.getDownloadTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DownloadBean entity) {
        // This overload mirrors the DatabaseStatement one for a raw Android SQLiteStatement. Any
        // change to one must be made in both.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        stmt.bindLong(2, entity.getUserId());
        stmt.bindLong(3, entity.getEnterpriseId());
 
        String resourceId = entity.getResourceId();
        if (resourceId != null) {
            stmt.bindString(4, resourceId);
        }
        stmt.bindLong(5, entity.getRealContentId());
        stmt.bindLong(6, entity.getContentType());
        stmt.bindLong(7, entity.getMediaType());
        stmt.bindLong(8, entity.getDownloadTime());
    }

    @Override
    protected final void attachEntity(DownloadBean entity) {
        // The base-class bookkeeping runs first. The entity is then given the session, so it can
        // reach other DAOs after being loaded or inserted.
        super.attachEntity(entity);
        entity.attachDao(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is read from the first of this entity's columns. A NULL there yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DownloadBean readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order starting at offset. For example, with offset 0,
        // resourceId is read from column 3 and downloadTime from column 7.
        DownloadBean entity = new DownloadBean(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.getLong(offset + 1), // userId
            cursor.getInt(offset + 2), // enterpriseId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // resourceId
            cursor.getLong(offset + 4), // realContentId
            cursor.getInt(offset + 5), // contentType
            cursor.getInt(offset + 6), // mediaType
            cursor.getLong(offset + 7) // downloadTime
        );
        return entity;
    }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(DownloadBean entity, long rowId) {
        // The id string is the key, so the SQLite rowid passed in is ignored.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(DownloadBean entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DownloadBean entity) {
        // A null entity throws here, whereas getKey returns null for one.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public void readEntity(Cursor cursor, DownloadBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUserId(cursor.getLong(offset + 1));
        entity.setEnterpriseId(cursor.getInt(offset + 2));
        // Only id and resourceId are checked for NULL. The rest come from NOT NULL columns.
        entity.setResourceId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRealContentId(cursor.getLong(offset + 4));
        entity.setContentType(cursor.getInt(offset + 5));
        entity.setMediaType(cursor.getInt(offset + 6));
        entity.setDownloadTime(cursor.getLong(offset + 7));
    }
}
