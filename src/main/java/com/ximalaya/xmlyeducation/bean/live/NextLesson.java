/*
 * Describes the upcoming lesson of a live course: a room id, a title, a start time and lesson date
 * as numbers, and matching description strings, each reached through a plain getter and setter.
 */
package com.ximalaya.xmlyeducation.bean.live;

public class NextLesson {
    private long roomId;
    private String startTimeDes;
    private String title;
    /**
     * startTime and lessonDate are boxed Long, so they read as null when unset, and unboxing them
     * into a long without a null check throws NullPointerException. roomId is a primitive and
     * reads as 0 instead.
     */
    private Long startTime;
    private Long lessonDate;
    private String lessonDateDes;
    private String lessonTimeDes;

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public String getStartTimeDes() {
        return startTimeDes;
    }

    public void setStartTimeDes(String startTimeDes) {
        this.startTimeDes = startTimeDes;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getLessonDate() {
        return lessonDate;
    }

    public void setLessonDate(Long lessonDate) {
        this.lessonDate = lessonDate;
    }

    public String getLessonDateDes() {
        return lessonDateDes;
    }

    public void setLessonDateDes(String lessonDateDes) {
        this.lessonDateDes = lessonDateDes;
    }

    public String getLessonTimeDes() {
        return lessonTimeDes;
    }

    public void setLessonTimeDes(String lessonTimeDes) {
        this.lessonTimeDes = lessonTimeDes;
    }
}
