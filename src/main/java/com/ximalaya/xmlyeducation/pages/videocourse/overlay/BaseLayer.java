/*
 * Supplies the default overlay layer that the player's controller drives through ControllerLayer.
 * It keeps the ControllerActions passed in at construction, answers the state queries with fixed
 * values, and in bindViews resets the shared ControllerViews holder by hiding most controls and
 * showing the loading view. Subclasses in this package either call this reset first or repeat a
 * similar one, then reveal their own controls. Where a slot in the holder is still null, they
 * build the views lazily through buildLayout, using createButton and createLabel for uniformly
 * styled white text views. handleEvent reports every code as unconsumed, and subclasses fall back
 * to it for codes they do not handle.
 */
package com.ximalaya.xmlyeducation.pages.videocourse.overlay;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ximalaya.ting.android.xmplaysdk.video.util.DisplayUtils;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerActions;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerLayer;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerViews;
import com.ximalaya.xmlyeducation.R;

public class BaseLayer implements ControllerLayer {

    /**
     * Player actions captured at construction. NextUpLayer.release uses this field because release
     * gets no player argument.
     */
    protected ControllerActions playerController;

    public BaseLayer(ControllerActions player) {
        this.playerController = player;
    }

    /**
     * Each state query here returns a constant instead of asking the player. PlaceholderLayer,
     * PurchaseLayer and SwitchingLayer override isFullScreen or isVisible where they differ.
     */
    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public boolean isPaused() {
        return true;
    }

    @Override
    public boolean isPlaying() {
        return true;
    }

    @Override
    public boolean isLoading() {
        return true;
    }

    @Override
    public void bindViews(@NonNull ControllerViews layoutControls, @NonNull FrameLayout contentView) {
        if (layoutControls.loadingView != null) {
            layoutControls.loadingView.setVisibility(View.VISIBLE);
        }
        if (layoutControls.errorView != null) {
            layoutControls.errorView.setVisibility(View.INVISIBLE);
        }
        if ( layoutControls.subtitleText != null) {
            layoutControls.subtitleText.setVisibility(View.GONE);
        }
        if ( layoutControls.titleText != null) {
            layoutControls.titleText.setVisibility(View.INVISIBLE);
        }
        TextView speedButton = layoutControls.timeText;
        if ( layoutControls.coverView != null) {
            layoutControls.coverView.setVisibility(View.INVISIBLE);
        }
        if ( layoutControls.progressView != null) {
            layoutControls.progressView.setVisibility(View.INVISIBLE);
        }
        if ( layoutControls.bottomView != null) {
            layoutControls.bottomView.setVisibility(View.INVISIBLE);
        }
        if ( layoutControls.resolutionText != null) {
            layoutControls.resolutionText.setVisibility(View.GONE);
        }
        if ( layoutControls.backButton != null) {
            layoutControls.backButton.setVisibility(View.INVISIBLE);
        }
        View playButton = layoutControls.playButton;
        if ( layoutControls.nextButton != null) {
            layoutControls.nextButton.setVisibility(View.GONE);
        }
        layoutControls.contentView.setVisibility(View.INVISIBLE);
    }

    @NonNull
    protected final TextView createButton(Context context, String title) {
        TextView button = new TextView(context);
        button.setTextSize(15);
        button.setText(title);
        button.setTextColor(Color.parseColor("#ffffff"));
        button.setPadding(DisplayUtils.dp2px(context, 15), DisplayUtils.dp2px(context, 10), DisplayUtils.dp2px(context, 15), DisplayUtils.dp2px(context, 10));
        button.setBackgroundResource(R.drawable.video_bg_restart);
        return button;
    }
    @NonNull
    protected final TextView createLabel(Context context, String info) {
        TextView label = new TextView(context);
        label.setTextSize(15);
        label.setText(info);
        label.setTextColor(Color.parseColor("#ffffff"));
        return label;
    }
    /**
     * Hook for building views lazily. It is empty here, and subclass bindViews methods call it
     * when a slot they need in the holder is still null.
     */
    protected void buildLayout(@NonNull ControllerViews layoutControls, @NonNull FrameLayout contentView) {
    }

    @Override
    public boolean handleEvent(int what, @NonNull ControllerActions player) {
        return false;
    }

    @Override
    public void release() {

    }
}
