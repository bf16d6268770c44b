/*
 * Holds one row of book play progress as a plain mutable object with no validation or derived
 * values. BookRecordBeanDao builds it in one of two ways: through the eight-argument constructor,
 * passing the columns in table order, or by calling the setters on an existing instance when it
 * refreshes one. The string key is its primary key.
 */
package com.ximalaya.xmlyeducation.service.record2;

/**
 * Play progress of one book for a user (table BOOK_RECORD_BEAN), keyed by user and book.
 */
public class BookPlayRecord {
    /**
     * Primary key in BookRecordBeanDao. It must be set before an insert, because that DAO's hasKey
     * checks it for null and its column is NOT NULL.
     */
    private String key;
    private long uid;
    private int enterpriseId;
    private long bookId;
    private long currentChapterId;
    private int positionOfCurrentChapter;
    /**
     * Stored as REAL. Nothing here ties it to currentChapterId or positionOfCurrentChapter, so
     * callers keep the three consistent.
     */
    private double progress;
    private long updateTime;

    public BookPlayRecord() {
    }

    /**
     * The parameter order matches the table's column order. BookRecordBeanDao.readEntity relies on
     * this when it passes cursor columns offset+0 through offset+7 positionally.
     */
    public BookPlayRecord(String key, long uid, int enterpriseId, long bookId, long currentChapterId, int positionOfCurrentChapter, double progress, long updateTime) {
        this.key = key;
        this.uid = uid;
        this.enterpriseId = enterpriseId;
        this.bookId = bookId;
        this.currentChapterId = currentChapterId;
        this.positionOfCurrentChapter = positionOfCurrentChapter;
        this.progress = progress;
        this.updateTime = updateTime;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(int enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public long getBookId() {
        return bookId;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public long getCurrentChapterId() {
        return currentChapterId;
    }

    public void setCurrentChapterId(long currentChapterId) {
        this.currentChapterId = currentChapterId;
    }

    public int getPositionOfCurrentChapter() {
        return positionOfCurrentChapter;
    }

    public void setPositionOfCurrentChapter(int positionOfCurrentChapter) {
        this.positionOfCurrentChapter = positionOfCurrentChapter;
    }

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

}
