/*
 * Holds the parameters of one playback: an immutable key, the video source, an optional title and
 * resolution index, and display flags. The setters return the same instance so calls can be
 * chained.
 */
package com.ximalaya.ting.android.xmplaysdk.video.player;

import android.support.annotation.NonNull;

/**
 * 播放请求
 *
 */
public class PlayRequest {

    /**
     * 播放视频的唯一标识
     */
    public final String key;

    /**
     * 视频名称
     */
    public String title;

    /**
     * 视频源
     */
    public VideoSource source;

    /**
     * 画质索引，默认为-1
     */
    public int resolutionIndex = -1;

    /**
     * These flags are public and set directly; only autoPlay also has a chaining setter, which can
     * only turn it on.
     */
    public boolean autoPlay;
    public boolean showControls = true;
    public boolean showProgress = true;
    public boolean allowGestures = true;
    public boolean loop = false;

    /**
     * The key is final, while the source stays public and can be replaced after construction.
     */
    public PlayRequest(@NonNull String key, @NonNull VideoSource source) throws NullPointerException {
        this.key = key;
        this.source = source;
    }

    /**
     * 设置名称
     */
    public PlayRequest setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * 设置画质
     */
    public PlayRequest setResolutionIndex(int index) {
        this.resolutionIndex = index;
        return this;
    }


    public PlayRequest enableAutoPlay() {
        this.autoPlay = true;
        return this;
    }
}
