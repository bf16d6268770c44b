/*
 * Default layer returned by LayerFactory.createController. After the base reset it shows the
 * loading and error views and restores the cover view to the visibility it had before binding. It
 * consumes event code 0 by starting playback and code 7 by calling prepare(false). Any other code
 * goes to the base, which reports it as unconsumed.
 */
package com.ximalaya.xmlyeducation.pages.videocourse.overlay;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerActions;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerViews;

public class IdleLayer extends ContainerLayer {

    public IdleLayer(ControllerActions player) {
        super(player);
    }

    @Override
    public void bindViews(ControllerViews layoutControls, FrameLayout contentView) {
        // Keep the cover's visibility across the base reset
        int coverVisibility = layoutControls.coverView != null ? layoutControls.coverView.getVisibility() : View.INVISIBLE;
        // The base reset makes the cover INVISIBLE, which is why its earlier visibility was read
        // before this call.
        super.bindViews(layoutControls, contentView);
        View playButton = layoutControls.playButton;
        if ( layoutControls.loadingView != null) {
            layoutControls.loadingView.setVisibility(View.VISIBLE);
        }
        if (layoutControls.errorView != null) {
            layoutControls.errorView.setVisibility(View.VISIBLE);
        }
        TextView speedButton = layoutControls.timeText;
        View subtitleButton = layoutControls.playButton;
        if ( layoutControls.coverView != null) {
            layoutControls.coverView.setVisibility(coverVisibility);
        }

    }


    @Override

    public boolean handleEvent(int what, @NonNull ControllerActions player) {

        if (what == 0) {
            player.startPlay();
            return true;
        } else if (what == 7) {
            player.prepare(false);
            return true;
        }
        return super.handleEvent(what, player);
    }


}
