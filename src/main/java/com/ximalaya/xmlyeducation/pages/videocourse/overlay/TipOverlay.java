/*
 * Invisible full-screen HintLayer holding a url. On event type 3 it passes the url to the
 * controller's switchStateByTitle and reports the event consumed. Other event types return false
 * without reaching HintLayer, and binding hides the error view before the base binding.
 */
package com.ximalaya.xmlyeducation.pages.videocourse.overlay;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerActions;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerViews;

public class TipOverlay extends HintLayer {
    /**
     * Used only as the argument passed on in handleEvent.
     */
    private String url;

    TipOverlay(ControllerActions playerController, String url) {
        super(playerController);
        this.url = url;
    }


    @Override
    public boolean handleEvent(int eventType, @NonNull ControllerActions playerController) {
        if (eventType == 3) {
            playerController.switchStateByTitle(url);
            return true;
        }

        return false;
    }

    @Override
    public void bindViews(@NonNull ControllerViews views, @NonNull FrameLayout player) {
        if (views.errorView != null) {
            views.errorView.setVisibility(View.INVISIBLE);
        }
        super.bindViews(views, player);
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }
}
