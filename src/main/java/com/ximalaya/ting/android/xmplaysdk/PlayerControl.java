package com.ximalaya.ting.android.xmplaysdk;

import android.view.View;

/**
 * The controller a video view is driven by.
 */
public interface PlayerControl {
    void hideController();

    boolean isControllerShown();

    void setAnchorView(View anchor);

    void setEnabled(boolean enabled);

    void setMediaPlayer(PlayerEngine player);

    void scheduleAutoHide();

    void cancelAutoHide();

    void updateViewByState();
}
