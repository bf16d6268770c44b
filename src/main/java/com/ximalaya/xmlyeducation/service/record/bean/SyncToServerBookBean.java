/*
 * Carries one book's playback location and record time with a corp id; the constructor fills all
 * four public fields unchanged.
 */
package com.ximalaya.xmlyeducation.service.record.bean;

/**
 * @desc：播放记录上报Bean类
 */

public class SyncToServerBookBean {
    public long bookId;
    public int location;
    public long recordTime;
    public int corpId;

    public SyncToServerBookBean(long bookId, int location, long recordTime, int corpId) {
        this.bookId = bookId;
        this.location = location;
        this.recordTime = recordTime;
        this.corpId = corpId;
    }
}
