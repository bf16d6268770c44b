/*
 * End-of-playback layer built on BaseLayer. After the base binding it shows the loading and error
 * views, and it consumes event type 6 by switching the controller back to playing. On release it
 * cancels the controller's auto-hide, and it reports itself as visible.
 */
package com.ximalaya.xmlyeducation.pages.videocourse.overlay;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerActions;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerViews;

public class PlaybackEndOverlay extends BaseLayer {

    public PlaybackEndOverlay(ControllerActions playerController) {
        super(playerController);
    }

    @Override
    public boolean handleEvent(int eventType, @NonNull ControllerActions playerController) {
        // Only type 6 is consumed; all others return false.
        if (eventType == 6) {
            playerController.switchStatePlaying();
            return true;
        }

        return false;
    }

    @Override
    public void bindViews(ControllerViews views, FrameLayout layout) {
        // The base binding runs first, so the two visibility changes below are applied after it.
        super.bindViews(views, layout);
        if (views.loadingView != null) {
            views.loadingView.setVisibility(View.VISIBLE);
        }
        if (views.errorView != null) {
            views.errorView.setVisibility(View.VISIBLE);
        }
        TextView timeText = views.timeText;
    }

    @Override
    public void release() {
        // playerController is the controller passed to the constructor and kept by BaseLayer.
        playerController.cancelAutoHide();
    }

    @Override
    public boolean isVisible() {
        return true;
    }
}
