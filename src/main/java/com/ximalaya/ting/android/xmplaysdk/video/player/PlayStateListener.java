package com.ximalaya.ting.android.xmplaysdk.video.player;

/**
 * Every callback except onProgress names the VideoSource it concerns.
 */
public interface PlayStateListener {
    void onSourceChanged(VideoSource source);

    void onSourceCompleted(VideoSource source, long duration);

    void onSourcePrepared(VideoSource source, long progress, long totalProgress);

    void onSourceBuffering(VideoSource source, long buffer, long sourceDuration);

    void onSourceFinished(VideoSource source, long progress, long totalProgress);

    void onProgress(long progress, long totalProgress);
}
