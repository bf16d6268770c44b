package com.ximalaya.xmlyeducation.bean.record;

/**
 * Held in CourseRecordEntity.lastPlay. It is not written when that entity is parcelled.
 */
public class LastPlayRecord {
    public String title;
    public long lessonId;
    public int lastLoc;
}
