/*
 * Shows a volume level as a 0–100 bar, with a mute icon at 0 and the normal icon otherwise.
 */
package com.ximalaya.ting.android.xmplaysdk.video.popup;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ximalaya.ting.android.xmplaysdk.video.R;

/**
 * 显示当前音量
 *
 */
public class VolumeDialog extends BasePopup {

    private ImageView icon;
    private ProgressBar progressBar;

    public VolumeDialog(@NonNull Context context, int max, int current) {
        super(context);
        icon = getContentView().findViewById(R.id.video_iv_volume);
        progressBar = getContentView().findViewById(R.id.video_pb_volume);
        progressBar.setMax(100);
        // The raw stream volume is converted to a percentage with integer division; for example, 5
        // of 15 gives 33.
        setVolume(current * 100 / max);
    }

    /**
     * Values are clamped to 0–100 before the icon is chosen, so any value at or below 0 shows the
     * mute icon.
     */
    public void setVolume(int volume) {
        if (volume < 0) {
            volume = 0;
        } else if (volume > 100) {
            volume = 100;
        }
        int resId = R.drawable.video_ic_volume;
        if (volume == 0) {
            resId = R.drawable.video_ic_mute;
        }
        icon.setImageResource(resId);
        progressBar.setProgress(volume);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_volume_dialog;
    }

    /**
     * The dialog's own scale, which GestureController uses to convert drag distance into dialog
     * units.
     */
    public int getMaxVolume() {
        return 100;
    }
}
