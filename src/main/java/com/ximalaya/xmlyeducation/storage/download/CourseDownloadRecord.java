/*
 * Holds one course that has downloads: eight stored fields, reachable directly because they are
 * public and also through getters and setters, plus six transient fields that the download pages
 * fill in memory. The seven-argument constructor forwards to the eight-argument one and adds the
 * current time as updateTime.
 */
package com.ximalaya.xmlyeducation.storage.download;

import java.util.List;

/**
 * A course that has downloaded lessons (table COURSE_DOWNLOAD_RECORD). detail and lessons are filled for the download detail page and are not stored.
 */
public class CourseDownloadRecord {
    /**
     * A public field and its accessors read and write the same storage, so a direct assignment and
     * a setter call have the same effect.
     */
    public long courseId;
    public String title;
    public String intro;
    public String cover;
    public long latestUpdateTime;
    public int updateCount;
    public int totalCount;
    public long updateTime;
    /**
     * The transient modifier keeps detail, lessons, json and the three totals below out of Java
     * serialization. detail is an Object, so readers must cast it.
     */
    public transient Object detail;
    public transient List<DownloadRecord> lessons;
    public transient String json;
    /**
     * audioCount, videoCount and totalSize have no constructor parameter or accessor; they start
     * at zero and are set by direct assignment.
     */
    public transient int audioCount;
    public transient int videoCount;
    public transient long totalSize;

    public CourseDownloadRecord() {
    }

    public CourseDownloadRecord(long courseId, String title, String intro, String cover, long latestUpdateTime, int updateCount, int totalCount, long updateTime) {
        this.courseId = courseId;
        this.title = title;
        this.intro = intro;
        this.cover = cover;
        this.latestUpdateTime = latestUpdateTime;
        this.updateCount = updateCount;
        this.totalCount = totalCount;
        this.updateTime = updateTime;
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

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public long getLatestUpdateTime() {
        return latestUpdateTime;
    }

    public void setLatestUpdateTime(long latestUpdateTime) {
        this.latestUpdateTime = latestUpdateTime;
    }

    public int getUpdateCount() {
        return updateCount;
    }

    public void setUpdateCount(int updateCount) {
        this.updateCount = updateCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Stamps updateTime with System.currentTimeMillis() at creation. A record rebuilt from stored
     * values through this constructor therefore loses its stored time; the eight-argument form
     * keeps it.
     */
    public CourseDownloadRecord(long courseId, String title, String intro, String cover, long latestUpdateTime, int updateCount, int totalCount) {
        this(courseId, title, intro, cover, latestUpdateTime, updateCount, totalCount, System.currentTimeMillis());
    }

}
