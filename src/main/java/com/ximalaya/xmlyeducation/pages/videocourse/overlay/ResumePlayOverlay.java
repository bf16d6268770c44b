/*
 * Full-screen hint that tells the user where the audio stopped and offers to continue the video
 * from that point. The position given to the constructor is used three ways: it is formatted into
 * the prompt, passed to seekTo when the link is tapped, and passed to switchStateByIndex for event
 * types 3 and 4. The overlay reports playing and not loading.
 */
package com.ximalaya.xmlyeducation.pages.videocourse.overlay;

import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerActions;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerViews;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.VideoController;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.TimeFormatUtils;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * 播放位置复位
 */

public class ResumePlayOverlay extends HintLayer {
    /**
     * Position in milliseconds.
     */
    private int positionMs;

    public ResumePlayOverlay(ControllerActions playerController, int positionMs) {
        super(playerController);
        this.positionMs = positionMs;
    }

    @Override
    public void bindViews(@NonNull final ControllerViews views, @NonNull final FrameLayout layout) {
        if (views.errorView != null) {
            views.errorView.setVisibility(View.VISIBLE);
        }
        super.bindViews(views, layout);
        if (views.nextButton != null) {
            views.nextButton.setVisibility(View.VISIBLE);
        }
        if (views.tipText != null) {
            // Integer division drops the remainder, so 95,500 ms is shown as 95 seconds.
            String formattedSeekPosition = TimeFormatUtils.formatDuration(positionMs / 1000, TimeUnit.SECONDS);
            String message = String.format(Locale.US, "音频已播放到%s，是否", formattedSeekPosition);
            views.tipText.setText(message);
            views.tipText.setVisibility(View.VISIBLE);
        }

        if (views.messageText != null) {
            // setFlags replaces the paint's whole flag set with the underline flag, so the text is
            // drawn underlined like a link.
            views.messageText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            views.messageText.setText("继续播放视频");
            // The listener is set only when both messageText and nextButton exist.
            if (views.nextButton != null) views.nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button is hidden first, and an INVISIBLE view receives no taps. A state
                    // change with true is then requested before seeking to the saved position.
                    if (layout instanceof VideoController) {
                        views.nextButton.setVisibility(View.INVISIBLE);
                        VideoController controller = (VideoController) layout;
                        controller.requestStateChange(true);
                        controller.seekTo((long) positionMs);
                    }
                }
            });
            views.messageText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean handleEvent(int eventType, @NonNull ControllerActions controller) {
        if (eventType == 4 || eventType == 3) {
            // The raw millisecond position is passed as the argument.
            controller.switchStateByIndex(positionMs);
            return true;
        }
        return super.handleEvent(eventType, controller);
    }

    @Override
    public boolean isPlaying() {
        return true;
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }
}
