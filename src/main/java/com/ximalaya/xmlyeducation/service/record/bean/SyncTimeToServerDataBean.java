/*
 * Groups arrays of course and book study-time entries into one payload.
 */
package com.ximalaya.xmlyeducation.service.record.bean;

/**
 * @desc：上报时长Bean类
 */

public class SyncTimeToServerDataBean {
    public SyncTimeToServerCourseBean[] courses;
    public SyncTimeToServerBookBean[] books;
}
