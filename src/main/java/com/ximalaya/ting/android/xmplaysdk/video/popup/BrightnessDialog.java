/*
 * Shows a brightness level from 0 to 1 on a progress bar scaled to 0–1000.
 */
package com.ximalaya.ting.android.xmplaysdk.video.popup;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.ProgressBar;

import com.ximalaya.ting.android.xmplaysdk.video.R;

/**
 * 显示当前屏幕亮度
 *
 */
public class BrightnessDialog extends BasePopup {

    private ProgressBar brightnessBar;

    public BrightnessDialog(@NonNull Context context, float alpha) {
        super(context);
        brightnessBar = getContentView().findViewById(R.id.video_pb_brightness);
        brightnessBar.setMax(1000);
        setBrightness(alpha);
    }

    /**
     * Out-of-range input is clamped, so a negative value shows 0 and a value above 1 shows the
     * maximum. For example, 0.37 becomes progress 370.
     */
    public void setBrightness(float alpha) {
        if (alpha < 0) {
            alpha = 0;
        } else if (alpha > 1) {
            alpha = 1;
        }
        int progress = (int) (alpha * 1000);
        brightnessBar.setProgress(progress);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_brightness_dialog;
    }
}
