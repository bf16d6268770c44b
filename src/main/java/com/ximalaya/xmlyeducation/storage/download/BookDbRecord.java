package com.ximalaya.xmlyeducation.storage.download;

/**
 * A book in the local study history (table BOOK_DB_RECORD).
 */
public class BookDbRecord {
    private long bookId;
    private String title;
    private String intro;
    private String cover;
    private String updateTime;
    private int updateCount;
    private int totalCount;
    private double score;
    private long studyTime;
    private String extra;

    public BookDbRecord() {
    }

    public BookDbRecord(long bookId, String title, String intro, String cover, String updateTime, int updateCount, int totalCount, double score, long studyTime, String extra) {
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
    }

    public long getBookId() {
        return bookId;
    }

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

}
