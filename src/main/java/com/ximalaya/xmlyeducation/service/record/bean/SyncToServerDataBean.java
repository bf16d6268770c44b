/*
 * Groups arrays of book and lesson playback records into one payload.
 */
package com.ximalaya.xmlyeducation.service.record.bean;

/**
 * @desc：播放记录上报Bean类
 */

public class SyncToServerDataBean {
    public SyncToServerBookBean[] bookRecords;
    public SyncToServerLessonBean[] lessonRecords;
}
