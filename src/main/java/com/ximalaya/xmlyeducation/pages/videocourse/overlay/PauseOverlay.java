/*
 * A full-screen HintLayer variant that hides the error view and reports itself as not visible.
 * Only event type 3 is handled, by asking the controller to switch to the next state if playing;
 * every other type returns false without reaching HintLayer's handling.
 */
package com.ximalaya.xmlyeducation.pages.videocourse.overlay;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerActions;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerViews;

public class PauseOverlay extends HintLayer {

    public PauseOverlay(ControllerActions playerController) {
        super(playerController);
    }

    @Override
    public void bindViews(ControllerViews views, FrameLayout layout) {
        // INVISIBLE keeps the error view's space in the layout, unlike GONE.
        if (views.errorView != null) {
            views.errorView.setVisibility(View.INVISIBLE);
        }
        super.bindViews(views, layout);
    }

    @Override
    public boolean handleEvent(int eventType, @NonNull ControllerActions playerController) {
        if (eventType == 3) {
            playerController.switchStateIfPlayingNext();

            return true;
        }
        // Unlike the overlays that fall back to super.handleEvent, this one reports unhandled
        // types as not consumed.
        return false;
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
