/*
 * Shows a position as formatted time text and as a 0–100 bar measured against a duration. In its
 * other mode it shows a text message, hides the bar and sets the duration to 0. setDuration clears
 * the message and updateProgress switches the view back to time display.
 */
package com.ximalaya.ting.android.xmplaysdk.video.popup;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ximalaya.ting.android.xmplaysdk.video.R;
import com.ximalaya.ting.android.xmplaysdk.video.util.TimeFormatter;

/**
 * 显示播放进度、快进快退指示
 *
 */
public class SeekProgressDialog extends BasePopup {

    private TextView timeText;
    private long duration;
    private ProgressBar progressBar;

    private String message;

    private Context context;

    public SeekProgressDialog(@NonNull Context context, int progress, long duration) {
        super(context);
        timeText = getContentView().findViewById(R.id.video_tv_progress);
        progressBar = getContentView().findViewById(R.id.video_pb_progress);
        // The bar shows a percentage of the duration.
        progressBar.setMax(100);
        this.duration = duration;
        updateProgress(progress);
        this.context = context;
    }

    public void setDuration(long totalDuration) {
        duration = totalDuration;
        message = "";
    }

    public void showMessage(String msg) {
        message = msg;
        timeText.setTextSize(15);
        duration = 0;
        timeText.setText(msg);
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * The position is clamped to 0 at the bottom and to the duration at the top. For example,
     * 30000 of 120000 shows formatTime(30000) and a bar at 30000*100/120000 = 25.
     */
    public void updateProgress(long progress) {
        if (progress < 0) {
            progress = 0;
        }
        message = "";
        timeText.setTextSize(30);
        progress = Math.min(progress, duration);
        timeText.setText(TimeFormatter.formatTime(progress));
        // The multiplication is done in long, so large positions times 100 do not overflow.
        int pb = (int) (progress * 100 / duration);
        progressBar.setProgress(pb);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void setProgressHidden(boolean hidden) {
        if (hidden) {
            // GONE removes the bar from the layout, unlike the INVISIBLE used by showMessage.
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_progress_dialog;
    }
}
