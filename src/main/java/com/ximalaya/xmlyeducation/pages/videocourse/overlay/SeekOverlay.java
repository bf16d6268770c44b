/*
 * Invisible full-screen HintLayer that carries a position. On event type 3 it asks the controller
 * to switch state if playing, passing that position. The constructor is package-private, so only
 * classes in this package can create it.
 */
package com.ximalaya.xmlyeducation.pages.videocourse.overlay;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerActions;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerViews;

public class SeekOverlay extends HintLayer {
    private int position;

    SeekOverlay(ControllerActions playerController, int position) {
        super(playerController);
        this.position = position;
    }

    @Override
    public void bindViews(ControllerViews views, FrameLayout layout) {
        // The error view is hidden but keeps its space before HintLayer binds.
        if (views.errorView != null) {
            views.errorView.setVisibility(View.INVISIBLE);
        }
        super.bindViews(views, layout);
    }

    @Override
    public boolean handleEvent(int eventType, @NonNull ControllerActions playerController) {
        if (eventType == 3) {
            playerController.switchStateIfPlaying(position);

            return true;
        }

        // Other types are neither consumed nor passed to HintLayer.
        return false;
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    /**
     * Reports playing while also reporting itself as not visible.
     */
    @Override
    public boolean isPlaying() {
        return true;
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }
}
