package com.ximalaya.ting.android.xmplaysdk;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * The playback engine a controller drives: the video view.
 */
public interface PlayerEngine {
    void setVideoURI(Uri uri);

    void start();

    void pause();

    void seekTo(long position);

    void release(boolean clearTargetState);

    boolean isPlaying();

    boolean isInPlaybackState();

    int getCurrentPosition();

    /**
     * -1 while no media is loaded.
     */
    long getDuration();

    int getBufferPercentage();

    double getNetSpeed();

    Bitmap captureFrame();

    void setInitialResolution(int index);

    void setResolution(int index);

    int getResolution();
}
