/*
 * A greenDAO-style entity: plain columns plus a lazily loaded to-one link to a DownloadRecord,
 * whose key is resourceId. A bean must have attachDao called before getRecord. The loaded record
 * is cached together with the key it was loaded for, so changing resourceId makes the next
 * getRecord reload.
 */
package com.ximalaya.xmlyeducation.service.download.bean;

import com.ximalaya.xmlyeducation.storage.databases.DaoSession;
import com.ximalaya.xmlyeducation.storage.download.DownloadRecord;

import org.greenrobot.greendao.DaoException;

/**
 * Marks a download record as downloaded by one user of one enterprise (table DOWNLOAD_BEAN); resourceId is the key of its record.
 */
public class DownloadBean {
    /**
     * String primary key of this row, separate from resourceId.
     */
    private String id;
    private long userId;
    private int enterpriseId;
    private String resourceId;
    private long realContentId;
    private int contentType;
    private int mediaType;
    private long downloadTime;
    /**
     * Transient so the session is not serialized with the bean; it must be set again through
     * attachDao after the bean is rebuilt.
     */
    private transient DaoSession daoSession;
    private DownloadRecord record;
    /**
     * The resourceId the cached record was loaded for; a mismatch triggers a reload.
     */
    private transient String record__resolvedKey;

    public DownloadBean() {
    }

    public DownloadBean(String id, long userId, int enterpriseId, String resourceId, long realContentId, int contentType, int mediaType, long downloadTime) {
        this.id = id;
        this.userId = userId;
        this.enterpriseId = enterpriseId;
        this.resourceId = resourceId;
        this.realContentId = realContentId;
        this.contentType = contentType;
        this.mediaType = mediaType;
        this.downloadTime = downloadTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(int enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public long getRealContentId() {
        return realContentId;
    }

    public void setRealContentId(long realContentId) {
        this.realContentId = realContentId;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public long getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
    }

    /** The download record this bean points at through resourceId, loaded on first use. */
    public DownloadRecord getRecord() {
        String key = this.resourceId;
        // Reloads when nothing has been loaded yet or resourceId changed. Example: loaded for "a",
        // then setResourceId("b") makes the next call load "b". With a null resourceId the stored
        // key stays null, so every call goes to the DAO again.
        if (record__resolvedKey == null || !record__resolvedKey.equals(key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // Loads by primary key; when no row has that key the cached record is null.
            DownloadRecord recordNew = daoSession.getCommonDownLoadRecordDao().load(key);
            // Record and key are set together under the lock, so another thread does not see one
            // without the other.
            synchronized (this) {
                record = recordNew;
                record__resolvedKey = key;
            }
        }
        return record;
    }

    public void attachDao(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

}
