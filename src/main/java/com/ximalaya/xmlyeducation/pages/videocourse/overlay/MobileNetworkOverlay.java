/*
 * Shows a full-screen hint asking whether to switch to the smooth mode, and answers player events
 * while it is shown. bindViews fills the shared ControllerViews after HintLayer's binding, then
 * sets the prompt text. It also wires the next button so a tap asks the hosting layout, when it
 * implements VideoPlayerCallback, to switch to resolution index 0. handleEvent consumes event
 * types 3, 4 and 7 and passes every other type to HintLayer.
 */
package com.ximalaya.xmlyeducation.pages.videocourse.overlay;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerActions;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerViews;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.VideoPlayerCallback;

/**
 * 网络卡顿时提示切换到流畅模式
 */

public class MobileNetworkOverlay extends HintLayer {

    public MobileNetworkOverlay(ControllerActions playerController) {
        super(playerController);
    }

    @Override
    public void bindViews(@NonNull ControllerViews views, @NonNull final FrameLayout layout) {
        // The error view is made visible before HintLayer binds the views.
        if (views.errorView != null) {
            views.errorView.setVisibility(View.VISIBLE);
        }
        super.bindViews(views, layout);
        if (views.nextButton != null) {
            views.nextButton.setVisibility(View.VISIBLE);
        }
        // The prompt is split across two views: tipText carries the question and messageText
        // carries the mode name.
        if (views.tipText != null) {
            views.tipText.setText("网络有点卡，是否切换到 ");
            views.tipText.setVisibility(View.VISIBLE);
        }

        if (views.messageText != null) {
            views.messageText.setText("流畅模式");
            // The tap goes through the layout rather than the controller, so nothing happens when
            // the layout does not implement VideoPlayerCallback.
            views.nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (layout instanceof VideoPlayerCallback) {
                        VideoPlayerCallback callback = (VideoPlayerCallback) layout;
                        callback.onResolutionSwitched(0); // 选择流畅播放
                    }
                }
            });
            views.messageText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean handleEvent(int eventType, @NonNull ControllerActions controller) {
        // Types 3 and 4 move the controller to its next state, and type 7 requests a state change
        // with false; returning true marks the event consumed.
        if (eventType == 4 || eventType == 3) {
            controller.switchStateToNext();
            return true;
        } else if (eventType == 7) {
            controller.requestStateChange(false);
            return true;
        }
        return super.handleEvent(eventType, controller);
    }


    @Override
    public boolean isFullScreen() {
        return true;
    }
}
