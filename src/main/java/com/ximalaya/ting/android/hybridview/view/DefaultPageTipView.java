/*
 * A white overlay that switches between a centered spinner and a centered message. showLoading,
 * showError and any status other than 200 make it visible, while hide and a status of 200 make it
 * gone. The overlay itself is the click target: showError installs the retry listener on it, and
 * showLoading clears it so taps during loading do nothing.
 */
package com.ximalaya.ting.android.hybridview.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.net.HttpURLConnection;

/**
 * 默认的页面提示：盖在网页上，显示加载圈或错误文字（可点击重试）
 */
public class DefaultPageTipView extends FrameLayout {
    private ProgressBar loadingView;
    private TextView messageView;

    public DefaultPageTipView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        loadingView = new ProgressBar(context);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextColor(Color.DKGRAY);
        addView(messageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void showLoading() {
        setVisibility(VISIBLE);
        // Drops any retry listener from an earlier error, so a tap while loading has no effect.
        setOnClickListener(null);
        loadingView.setVisibility(VISIBLE);
        messageView.setVisibility(GONE);
    }

    public void showStatus(final int status, long delay) {
        // Runs through the view's own message queue, so the status is applied after delay
        // milliseconds, whatever state was shown in between.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                showStatus(status);
            }
        }, delay);
    }

    public void showStatus(int status) {
        if (status == HttpURLConnection.HTTP_OK) {
            hide();
        } else {
            // A status other than 200 becomes an error with no retry, e.g. 404 shows the message
            // ending in (404).
            showError("页面有些问题，请稍后再试 (" + status + ")", null, status);
        }
    }

    public void showError(String errorMsg, OnClickListener retryListener, int status) {
        setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
        messageView.setVisibility(VISIBLE);
        // The retry hint is added only with a listener; a null listener gives plain text, and
        // passing it to setOnClickListener also removes any earlier click handler.
        messageView.setText(retryListener == null ? errorMsg : errorMsg + "\n点击重试");
        setOnClickListener(retryListener);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
