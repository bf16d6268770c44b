/*
 * Carries one lesson's study time within its course, with a corp id; the constructor fills all
 * four public fields and validates nothing.
 */
package com.ximalaya.xmlyeducation.service.record.bean;

/**
 * @desc：上报服务器课程学习时长Bean类
 */

public class SyncTimeToServerCourseBean {
    public long courseId;
    public long lessonId;
    public int studyTime;
    public int corpId;

    public SyncTimeToServerCourseBean(long courseId, long lessonId,int studyTime, int corpId) {
        this.courseId = courseId;
        this.lessonId = lessonId;
        this.studyTime = studyTime;
        this.corpId = corpId;
    }
}
