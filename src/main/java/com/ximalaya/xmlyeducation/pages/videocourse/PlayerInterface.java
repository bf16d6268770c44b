/*
 * Lists the player operations the video-course page depends on: playback, seeking, source and
 * definition changes, listeners, configuration changes and lifecycle hooks. VideoPlayerImpl
 * implements it over the SDK VideoPlayer and VideoControllerDecor.
 */
package com.ximalaya.xmlyeducation.pages.videocourse;

import android.content.res.Configuration;
import android.view.OrientationEventListener;

import com.ximalaya.ting.android.xmplaysdk.video.player.PlayStateListener;
import com.ximalaya.ting.android.xmplaysdk.video.player.VideoSource;

public interface PlayerInterface {

    boolean init();

    void setMoreButtonVisible(boolean visible);

    void setControllerLocked(boolean locked);

    void seekTo(int position);

    void setDefinition(int arg);

    void setDataSource(String source);

    void setOrientationEventListener(OrientationEventListener l);

    void setVideoEventListener(VideoEventListener videoEventListener);

    /**
     * Returns a PlayerInterface so calls can be chained; VideoPlayerImpl casts the options to
     * VideoSource.
     */
    PlayerInterface setVideoSource(PlayerOptions options);

    void setPlayStateListener(PlayStateListener listener);

    void handleConfigurationChange(Configuration newConfig);

    boolean isCompleted();

    /**
     * 获取播放进度
     */
    int getCurrentPosition();

    VideoSource getVideoSource();

    /**
     * 获取视频总长度
     */
    int getDuration();

    boolean isPlaying();

    void pause();

    void start();

    void stop();

    void onStart();

    void onStop();
}
