/*
 * Pairs a LessonBean, which must not be null, with a video source and a download record that are
 * set outside the constructor.
 */
package com.ximalaya.xmlyeducation.pages.videocourse;

import android.support.annotation.NonNull;

import com.ximalaya.ting.android.xmplaysdk.video.player.VideoSource;
import com.ximalaya.xmlyeducation.bean.lessson.LessonBean;
import com.ximalaya.xmlyeducation.storage.download.DownloadRecord;

public class LessonItem {
    @NonNull
    public LessonBean lesson;
    public VideoSource videoSource;
    public DownloadRecord lessonRecord;

    public LessonItem(@NonNull LessonBean lesson) {
        this.lesson = lesson;
    }
}
