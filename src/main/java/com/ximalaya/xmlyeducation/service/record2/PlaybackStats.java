/*
 * Holds one user's playback state for one lesson, linked to a course by courseId, as a plain
 * mutable object. Constructors and getter/setter pairs pass values through with no range checks
 * and no derived fields.
 */
package com.ximalaya.xmlyeducation.service.record2;

/**
 * Play progress of one lesson for a user (table LESSON_RECORD_BEAN).
 */
public class PlaybackStats {
    private String id;
    private long lessonId;
    private long courseId;
    private long userId;
    private int enterpriseId;
    /**
     * duration, progress and lastLoc are stored independently. Nothing here computes progress from
     * lastLoc and duration, or limits lastLoc to duration, so callers keep them consistent.
     */
    private int duration;
    private double progress;
    private int lastLoc;
    private long recordTime;

    /**
     * Leaves id null and every numeric field at 0, so an unset lastLoc reads as position 0.
     */
    public PlaybackStats() {
    }

    /**
     * The nine arguments are assigned to the fields of the same names. Their order, with id first
     * and recordTime last, matches the field declarations.
     */
    public PlaybackStats(String id, long lessonId, long courseId, long userId, int enterpriseId, int duration, double progress, int lastLoc, long recordTime) {
        this.id = id;
        this.lessonId = lessonId;
        this.courseId = courseId;
        this.userId = userId;
        this.enterpriseId = enterpriseId;
        this.duration = duration;
        this.progress = progress;
        this.lastLoc = lastLoc;
        this.recordTime = recordTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public int getLastLoc() {
        return lastLoc;
    }

    public void setLastLoc(int lastLoc) {
        this.lastLoc = lastLoc;
    }

    public long getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }

}
