/*
 * Carries one lesson's playback location and record time, keyed by course and lesson id plus a
 * corp id; the constructor copies all five values as given.
 */
package com.ximalaya.xmlyeducation.service.record.bean;

/**
 * @desc：播放记录内部类
 */

public class SyncToServerLessonBean {
    public long courseId;
    public long lessonId;
    public int location;
    public long recordTime;
    public int corpId;

    public SyncToServerLessonBean(long courseId, long lessonId, int location, long recordTime, int corpId) {
        this.courseId = courseId;
        this.lessonId = lessonId;
        this.location = location;
        this.recordTime = recordTime;
        this.corpId = corpId;
    }
}
