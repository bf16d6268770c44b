package com.ximalaya.ting.android.xmplaysdk.video.player.controller;

import android.support.annotation.NonNull;
import android.widget.FrameLayout;

/**
 * A control layer over video playback. It gets its views through bindViews and reports playback
 * and display state through the queries below.
 */
public interface ControllerLayer {

    /**
     * 绑定
     *
     * @param views        所有View
     * @param controlLayer 视频播放层的父view
     */
    void bindViews(@NonNull ControllerViews views, @NonNull FrameLayout controlLayer);

    /**
     * 处理视频播放过程中的事件
     *
     * @param eventId 事件id
     * @param action  事件通知者
     */
    boolean handleEvent(int eventId, ControllerActions action);

    boolean isFullScreen();

    boolean isVisible();

    boolean isLoading();

    boolean isPlaying();

    boolean isPaused();

    void release();

}
