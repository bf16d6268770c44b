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
    // Not stored yet: the table has no columns for these.
    private transient String subTitle;
    private transient String bigCover;
    private transient String midCover;
    private transient String smallCover;
    private transient String author;
    private transient String lecturer;
    private transient int duration;
    private transient String playUrlAac64;
    private transient String playUrlAac24;
    private transient long recordTime;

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

    public long getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }

}
