/*
 * Plain holder for one course row of the study history: ten private fields, each with a getter and
 * setter, and no checks or logic. Any value, including null text or negative counts, is kept
 * exactly as given.
 */
package com.ximalaya.xmlyeducation.storage.download;

/**
 * A course in the local study history (table COURSE_DB_RECORD).
 */
public class CourseDbRecord {
    private long courseId;
    private String title;
    private String cover;
    private String lecturer;
    private long updateTime;
    /**
     * No range is enforced on progress; whatever scale the writer uses comes back unchanged from
     * getProgress.
     */
    private double progress;
    private long recordTime;
    /**
     * The three counts are independent here: nothing keeps learnedCount at or below totalCount.
     */
    private int totalCount;
    private int learnedCount;
    private int updateCount;

    /**
     * Leaves every number at zero and every text at null until the setters are called.
     */
    public CourseDbRecord() {
    }

    /**
     * Arguments follow the field order. title, cover and lecturer are all Strings, updateTime and
     * recordTime are both longs, and the last three are ints, so swapped arguments of the same
     * type still compile.
     */
    public CourseDbRecord(long courseId, String title, String cover, String lecturer, long updateTime, double progress, long recordTime, int totalCount, int learnedCount, int updateCount) {
        this.courseId = courseId;
        this.title = title;
        this.cover = cover;
        this.lecturer = lecturer;
        this.updateTime = updateTime;
        this.progress = progress;
        this.recordTime = recordTime;
        this.totalCount = totalCount;
        this.learnedCount = learnedCount;
        this.updateCount = updateCount;
    }

    public long getCourseId() {
        return courseId;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getLecturer() {
        return lecturer;
    }

    public void setLecturer(String lecturer) {
        this.lecturer = lecturer;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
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

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getLearnedCount() {
        return learnedCount;
    }

    public void setLearnedCount(int learnedCount) {
        this.learnedCount = learnedCount;
    }

    public int getUpdateCount() {
        return updateCount;
    }

    public void setUpdateCount(int updateCount) {
        this.updateCount = updateCount;
    }

}
