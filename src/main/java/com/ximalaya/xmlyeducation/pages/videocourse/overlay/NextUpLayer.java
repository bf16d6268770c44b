/*
 * Shows a next-up hint bar that names the following item, with a play-now message. The title is
 * shortened once in the constructor and then reused in several places. bindViews displays it,
 * while handleEvent for codes 3 and 4 and release both pass it to playNext; release also calls
 * dismissNextUp. Tapping the bar releases the content view and calls its onCompletion when that
 * view is a VideoController.
 */
package com.ximalaya.xmlyeducation.pages.videocourse.overlay;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerActions;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerViews;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.VideoController;

public class NextUpLayer extends HintLayer {

    /**
     * Display and playNext title. A title longer than 15 characters keeps its first 16 characters
     * plus "...", so a 20-character title becomes 19 characters.
     */
    private String nextTitle;

    public NextUpLayer(ControllerActions player, String nextList) {
        super(player);
        if(nextList != null && nextList.length() > 15){
            nextTitle = nextList.substring(0, 16) + "...";
        }else{
            nextTitle = nextList;
        }
    }

    @Override
    public void bindViews(@NonNull ControllerViews layoutControls, @NonNull FrameLayout contentView) {
        // Showing the error view before super.bindViews makes HintLayer lift the bar to 60dp above
        // the bottom.
        if (layoutControls.errorView != null) {
            layoutControls.errorView.setVisibility(View.VISIBLE);
        }
        super.bindViews(layoutControls, contentView);
        if (layoutControls.nextButton != null) {
            layoutControls.nextButton.setVisibility(View.VISIBLE);
        }
        if (layoutControls.tipText != null) {
            // The prefix reads "Next:" and is followed by the shortened title.
            layoutControls.tipText.setText("接下来："+nextTitle);
            layoutControls.tipText.setVisibility(View.VISIBLE);
        }
        if (layoutControls.messageText != null) {
            layoutControls.messageText.setText("立即播放");
            // The listener goes on the whole bar, not only the message text, so a tap anywhere on
            // the bar counts.
            layoutControls.nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(contentView instanceof VideoController){
                        ((VideoController) contentView).release();
                        ((VideoController) contentView).onCompletion(null);
                    }
                }
            });
            layoutControls.messageText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean handleEvent(int what, @NonNull ControllerActions player) {
        if (what == 4 || what == 3) {
            player.playNext(nextTitle);
            return true;
        }
        return super.handleEvent(what, player);
    }

    @Override
    public void release() {
        // Unlike the base, releasing this layer moves playback on to the stored title instead of
        // only cleaning up.
        playerController.playNext(nextTitle);
        playerController.dismissNextUp();
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }
}
