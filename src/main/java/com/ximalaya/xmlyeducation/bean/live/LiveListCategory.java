package com.ximalaya.xmlyeducation.bean.live;

/**
 * One lesson of a live course. liveStatus 3 means it has ended and has a playback.
 */
public class LiveListCategory {
    private long roomId;
    private int rank;
    private String title;
    private String lessonDateDes;
    private String lessonTimeDes;
    private int liveStatus;
    private int isTry;

    public long getRoomId() {
        return roomId;
    }

    public int getRank() {
        return rank;
    }

    public String getTitle() {
        return title;
    }

    public String getLessonDateDes() {
        return lessonDateDes;
    }

    public String getLessonTimeDes() {
        return lessonTimeDes;
    }

    public int getLiveStatus() {
        return liveStatus;
    }

    public int getIsTry() {
        return isTry;
    }
}
