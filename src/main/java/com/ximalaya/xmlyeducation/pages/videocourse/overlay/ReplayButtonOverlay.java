/*
 * Puts a single centred "watch again" button over the player once playback has ended. bindViews
 * runs the base binding and builds the button on first use, storing it in views.titleText. It then
 * hides the loading view and shows the button. Tapping the button asks the layout, when it
 * implements VideoPlayerCallback, to replay, while events go straight to BaseLayer.
 */
package com.ximalaya.xmlyeducation.pages.videocourse.overlay;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerActions;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerViews;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.VideoPlayerCallback;
import com.ximalaya.ting.android.xmplaysdk.video.util.DisplayUtils;

/**
 * ui for the end of playback, only shows a replay button
 */

public class ReplayButtonOverlay extends BaseLayer {

    public ReplayButtonOverlay(ControllerActions playerController) {
        super(playerController);
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public boolean handleEvent(int eventType, ControllerActions controllerActions) {
        // No event is handled here; the override only delegates.
        return super.handleEvent(eventType, controllerActions);
    }

    @Override
    public void bindViews(ControllerViews views, FrameLayout layout) {
        super.bindViews(views, layout);
        // The button lives in views.titleText, so a non-null value means it was already built and
        // added; buildLayout checks the same field again.
        if (views.titleText == null) {
            buildLayout(views, layout);
        }
        if (views.loadingView != null) {
            views.loadingView.setVisibility(View.GONE);
        }
        if (views.titleText != null) {
            views.titleText.setVisibility(View.VISIBLE);
        }
        TextView timeText = views.timeText;
    }

    @Override
    protected void buildLayout(@NonNull ControllerViews views, @NonNull final FrameLayout layout) {
        // Returning early keeps repeated bindings from adding a second button to the layout.
        if (views.titleText != null) {
            return;
        }

        final Context context = layout.getContext();
        // createButton is given the layout's context. The text is then enlarged to 18 and padded
        // by 30dp horizontally and 10dp vertically, converted to pixels for this display.
        views.titleText = createButton(layout.getContext(), "重新观看");
        views.titleText.setTextSize(18);
        views.titleText.setPadding(DisplayUtils.dp2px(context, 30), DisplayUtils.dp2px(context, 10),
                DisplayUtils.dp2px(context, 30), DisplayUtils.dp2px(context, 10));
        views.titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (layout instanceof VideoPlayerCallback) {
                    VideoPlayerCallback videoPlayerCallback = (VideoPlayerCallback) layout;
                    videoPlayerCallback.onReplay();
                }
            }
        });
        // Wrap-content size with centre gravity places the button in the middle of the
        // FrameLayout.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        layout.addView(views.titleText, params);
    }
}
