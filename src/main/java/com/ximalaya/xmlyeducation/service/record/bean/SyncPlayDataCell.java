/*
 * Plain data holder that ties a course lesson or a book to a study time, a location, a record time
 * and an enterprise id.
 */
package com.ximalaya.xmlyeducation.service.record.bean;

import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.NoProguard;

/**
 * @desc：播放记录内部类
 */

public class SyncPlayDataCell implements NoProguard{
    public long courseId;//所属课程id
    public long lessonId;
    public long bookId;
    public int studyTime;
    public int location;
    public long recordTime;
    public int enterpriseId;
}
