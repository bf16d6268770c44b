/*
 * Holds a book's details and playback position as a plain mutable object with 22 fields, one per
 * column of BOOK_DB_RECORD. BookDbRecordDao creates it through the all-argument constructor when
 * it reads a fresh row and through the setters when it refreshes an existing one. The DAO reads it
 * back through the getters when it binds insert or update statements. No method validates or
 * derives anything; the fields simply carry values between the table and callers.
 */
package com.ximalaya.xmlyeducation.storage.download;

/**
 * A book in the local study history (table BOOK_DB_RECORD): the book's details and where it was
 * last played.
 */
public class BookDbRecord {
    /**
     * The primary key, stored in the _id column. As a primitive it is never absent, so a new
     * instance starts with bookId 0.
     */
    private long bookId;
    private String title;
    private String intro;
    private String cover;
    /**
     * Kept as a String, unlike the long studyTime and recordTime, and written as is to a TEXT
     * column.
     */
    private String updateTime;
    /**
     * updateCount and totalCount are separate ints, and nothing checks that one stays within the
     * other.
     */
    private int updateCount;
    private int totalCount;
    private double score;
    private long studyTime;
    private String extra;
    private String subTitle;
    private String bigCover;
    private String midCover;
    private String smallCover;
    private String author;
    private String lecturer;
    /**
     * duration, lastPlayLoc and progress are stored independently; nothing here computes progress
     * from the other two.
     */
    private int duration;
    private int lastPlayLoc;
    private double progress;
    private long recordTime;
    /**
     * The two play URLs may be null, in which case the DAO leaves their columns NULL.
     */
    private String playUrlAac64;
    private String playUrlAac24;

    /**
     * Leaves strings null and numbers 0. The DAO then binds 0 for every primitive column,
     * including bookId.
     */
    public BookDbRecord() {
    }

    /**
     * The parameter order equals the column order, so BookDbRecordDao.readEntity can pass cursor
     * columns offset+0 through offset+21 positionally. Reordering the parameters would silently
     * mix up fields of the same type, such as the three covers.
     */
    public BookDbRecord(long bookId, String title, String intro, String cover, String updateTime, int updateCount, int totalCount, double score, long studyTime, String extra, String subTitle, String bigCover, String midCover, String smallCover, String author, String lecturer, int duration, int lastPlayLoc, double progress, long recordTime, String playUrlAac64, String playUrlAac24) {
        this.bookId = bookId;
        this.title = title;
        this.intro = intro;
        this.cover = cover;
        this.updateTime = updateTime;
        this.updateCount = updateCount;
        this.totalCount = totalCount;
        this.score = score;
        this.studyTime = studyTime;
        this.extra = extra;
        this.subTitle = subTitle;
        this.bigCover = bigCover;
        this.midCover = midCover;
        this.smallCover = smallCover;
        this.author = author;
        this.lecturer = lecturer;
        this.duration = duration;
        this.lastPlayLoc = lastPlayLoc;
        this.progress = progress;
        this.recordTime = recordTime;
        this.playUrlAac64 = playUrlAac64;
        this.playUrlAac24 = playUrlAac24;
    }

    public long getBookId() {
        return bookId;
    }

    /**
     * BookDbRecordDao also calls this after an insert, passing the row id, which for this table is
     * the bookId that was bound.
     */
    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public int getUpdateCount() {
        return updateCount;
    }

    public void setUpdateCount(int updateCount) {
        this.updateCount = updateCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public long getStudyTime() {
        return studyTime;
    }

    public void setStudyTime(long studyTime) {
        this.studyTime = studyTime;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getBigCover() {
        return bigCover;
    }

    public void setBigCover(String bigCover) {
        this.bigCover = bigCover;
    }

    public String getMidCover() {
        return midCover;
    }

    public void setMidCover(String midCover) {
        this.midCover = midCover;
    }

    public String getSmallCover() {
        return smallCover;
    }

    public void setSmallCover(String smallCover) {
        this.smallCover = smallCover;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getLecturer() {
        return lecturer;
    }

    public void setLecturer(String lecturer) {
        this.lecturer = lecturer;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getLastPlayLoc() {
        return lastPlayLoc;
    }

    public void setLastPlayLoc(int lastPlayLoc) {
        this.lastPlayLoc = lastPlayLoc;
    }

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public long getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }

    public String getPlayUrlAac64() {
        return playUrlAac64;
    }

    public void setPlayUrlAac64(String playUrlAac64) {
        this.playUrlAac64 = playUrlAac64;
    }

    public String getPlayUrlAac24() {
        return playUrlAac24;
    }

    public void setPlayUrlAac24(String playUrlAac24) {
        this.playUrlAac24 = playUrlAac24;
    }
}
