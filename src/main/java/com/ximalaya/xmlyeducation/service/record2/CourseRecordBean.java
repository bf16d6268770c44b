/*
 * Carries one user's progress through one course as a plain mutable holder. Two constructors build
 * it, and getter/setter pairs read and change each field with no checks, so any value is accepted
 * as given, including negative counts or a null id.
 */
package com.ximalaya.xmlyeducation.service.record2;

/**
 * Study progress of one course for a user (table COURSE_RECORD_BEAN).
 */
public class CourseRecordBean {
    private String id;
    private long courseId;
    private long userId;
    private int enterpriseId;
    /**
     * totalCount, learnedCount and progress are set independently. No code here derives progress
     * from the two counts, so whoever writes one keeps the others in step.
     */
    private int totalCount;
    private long recordTime;
    private int learnedCount;
    private double progress;

    /**
     * Leaves every field at its Java default: id is null, the counts and ids are 0, and progress
     * is 0.0.
     */
    public CourseRecordBean() {
    }

    /**
     * Each argument is assigned to the same-named field, in the order the fields are declared.
     */
    public CourseRecordBean(String id, long courseId, long userId, int enterpriseId, int totalCount, long recordTime, int learnedCount, double progress) {
        this.id = id;
        this.courseId = courseId;
        this.userId = userId;
        this.enterpriseId = enterpriseId;
        this.totalCount = totalCount;
        this.recordTime = recordTime;
        this.learnedCount = learnedCount;
        this.progress = progress;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public long getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }

    public int getLearnedCount() {
        return learnedCount;
    }

    public void setLearnedCount(int learnedCount) {
        this.learnedCount = learnedCount;
    }

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

}
