package com.ximalaya.ting.android.xmplaysdk.video.player.controller;

import com.ximalaya.ting.android.xmplaysdk.PlayerStateListener;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频播放回调
 *
 */
public interface VideoPlayerCallback extends PlayerStateListener, IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnPreparedListener, IMediaPlayer.OnResolutionChangeListener {

    /**
     * @param allow true 允许在非WiFi环境下继续播放
     *              false 在非WiFi环境下默认不允许播放流视频
     */
    void setAllowUseMobileNetwork(boolean allow);

    /**
     * 播放完成后开始重播
     */
    void onReplay();

    /**
     * 当播放器出现error时，点击重试
     */
    void onRetry();

    /**
     * 切换分辨率
     *
     * @param type 分辨率类型
     */
    void onResolutionSwitched(int type);

}
