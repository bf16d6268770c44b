package com.ximalaya.ting.android.xmplaysdk.video.player.controller;

/**
 * What a control layer may ask of the controller it is shown in: moving to another layer, playing
 * and seeking.
 */
public interface ControllerActions {
    /**
     * Back to the normal layer; unless forced only from the playing one. True if it changed.
     */
    boolean requestStateChange(boolean force);

    void switchStatePlaying();

    void finishSwitchHint();

    void finishSwitching();

    void switchStateIfPlayingNext();

    void switchStateToNext();

    void playNext(String title);

    void dismissNextUp();

    void switchStateIfPlayingSource();

    void switchStateIfPlaying(int index);

    void switchStateByIndex(int index);

    void switchStateByTitle(String title);

    void checkMobileNetworkPlay();

    void startPlay();

    void prepare(boolean force);

    void cancelAutoHide();

    void seekTo(long position);
}
