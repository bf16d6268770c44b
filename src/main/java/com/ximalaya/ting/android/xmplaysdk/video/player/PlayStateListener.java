/*
 * Callbacks for playback events of a VideoSource, with positions given against a total.
 * VideoPlayer.setPlayStateListener passes the listener on to its VideoController.
 */
package com.ximalaya.ting.android.xmplaysdk.video.player;

public interface PlayStateListener {
    void onSourceChanged(VideoSource source);

    void onSourceCompleted(VideoSource source, long duration);

    void onSourcePaused(VideoSource source, long progress, long totalProgress);

    void onSourceReleased(VideoSource source, long progress, long totalProgress);

    void onSourceFinished(VideoSource source, long progress, long totalProgress);

    void onProgress(long progress, long totalProgress);
}
