/*
 * Plain holder for one lesson row of the study history: nine fields, each with a getter and
 * setter, and no checks, so values come back exactly as they were set.
 */
package com.ximalaya.xmlyeducation.storage.download;

/**
 * A lesson in the local study history with its last play position (table LESSONS_DB_RECORD).
 */
public class LessonsDbRecord {
    /**
     * lessonId and courseId are both longs and lead the constructor's arguments, so passing them
     * in the wrong order compiles and silently swaps the two ids.
     */
    private long lessonId;
    private long courseId;
    private String title;
    private String cover;
    /**
     * Nothing here keeps lastLoc between zero and duration.
     */
    private int duration;
    private long updateTime;
    private int lastLoc;
    /**
     * progress is a double with no range check and is separate from lastLoc; nothing here derives
     * one from the other.
     */
    private double progress;
    private long recordTime;

    /**
     * Leaves ids, position and times at zero and text at null until the setters run.
     */
    public LessonsDbRecord() {
    }

    public LessonsDbRecord(long lessonId, long courseId, String title, String cover, int duration, long updateTime, int lastLoc, double progress, long recordTime) {
        this.lessonId = lessonId;
        this.courseId = courseId;
        this.title = title;
        this.cover = cover;
        this.duration = duration;
        this.updateTime = updateTime;
        this.lastLoc = lastLoc;
        this.progress = progress;
        this.recordTime = recordTime;
    }

    public long getLessonId() {
        return lessonId;
    }

    public void setLessonId(long lessonId) {
        this.lessonId = lessonId;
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

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getLastLoc() {
        return lastLoc;
    }

    public void setLastLoc(int lastLoc) {
        this.lastLoc = lastLoc;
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

}
