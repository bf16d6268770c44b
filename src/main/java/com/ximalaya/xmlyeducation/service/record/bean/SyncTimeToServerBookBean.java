/*
 * Carries one book's study time with a corp id; the constructor fills all three public fields and
 * checks none of them.
 */
package com.ximalaya.xmlyeducation.service.record.bean;

/**
 * @desc：上报服务器书籍学习时长Bean类
 */

public class SyncTimeToServerBookBean {
    public long bookId;
    public int studyTime;
    public int corpId;

    public SyncTimeToServerBookBean(long bookId, int studyTime, int corpId) {
        this.bookId = bookId;
        this.studyTime = studyTime;
        this.corpId = corpId;
    }
}
