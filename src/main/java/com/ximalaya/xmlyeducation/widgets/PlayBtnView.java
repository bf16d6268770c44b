/*
 * Round play/pause button: a CircleProgressView filling the frame, with an 18dp icon centred on
 * top. play, pause and setLoading swap the icon through Glide and manage a spinning loading
 * animation. setProgress forwards progress to the ring and reports status codes to an optional
 * StatusListener. Once playStatus reaches 4, progress stops reaching the ring until play or pause
 * changes it.
 */
package com.ximalaya.xmlyeducation.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.utils.DpUtils;
import com.ximalaya.xmlyeducation.utils.PlayerUtils;

import java.lang.ref.SoftReference;

public class PlayBtnView extends FrameLayout {

    private CircleProgressView progressView;
    private ImageView iconView;
    private StatusListener statusListener;
    /**
     * 0 until the first change; play sets 1, pause sets 2, and reaching the maximum in setProgress
     * sets 4.
     */
    private int playStatus = 0;
    @Nullable
    private RotateAnimation loadingAnimation;
    @Nullable
    private Boolean loading = false;

    public PlayBtnView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public PlayBtnView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PlayBtnView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }


    private void initViews(Context context) {
        progressView = new CircleProgressView(context);
        // -1 is MATCH_PARENT, so the ring takes the whole frame and the icon is laid over it.
        LayoutParams params = new LayoutParams(-1, -1);
        addView(progressView, params);
        iconView = new AppCompatImageView(context);
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        Glide.with(context)
                .load(R.drawable.icon_playbar_start)
                .into(iconView);
        int w_h = DpUtils.INSTANCE.dpToPxInt(context, 18);
        LayoutParams iconParam = new LayoutParams(w_h, w_h);
        iconParam.gravity = Gravity.CENTER;
        addView(iconView, iconParam);
    }

    @Nullable
    public Boolean getLoading() {
        return loading;
    }

    @Nullable
    private SoftReference<Drawable> cachedDrawable;

    @NonNull
    public RotateAnimation getLoadingRotateAnimation() {
        if (loadingAnimation == null) {
            // Created on first use and reused. It turns the icon about its own centre once per
            // second, at an even pace, without end.
            loadingAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, .5F, Animation.RELATIVE_TO_SELF, .5F);
            loadingAnimation.setRepeatCount(Animation.INFINITE);
            loadingAnimation.setDuration(1000);
            loadingAnimation.setInterpolator(new LinearInterpolator());
        }
        return loadingAnimation;
    }

    /**
     * Returns early when the state is unchanged. Entering loading disables clicks, keeps a soft
     * reference to the current icon, and shows the spinning loading image. Leaving it re-enables
     * clicks, restores the kept icon if it has not been collected, and cancels the rotation.
     */
    public void setLoading(boolean loading1) {
        if (loading != null) {
            if (loading == loading1) {
                return;
            }
        }
        this.loading = loading1;
        if (loading1) {
            setClickable(false);
            Drawable drawable = iconView.getDrawable();
            if (drawable != null) {
                // If memory pressure clears this reference, leaving the loading state keeps the
                // loading image on screen.
                cachedDrawable = new SoftReference<>(drawable);
            }

            Glide.with(getContext()).load(R.drawable.play_bar_loading).into(iconView);
            iconView.startAnimation(getLoadingRotateAnimation());
        } else {
            setClickable(true);
            if (cachedDrawable != null) {
                Drawable cachedDrawable1 = cachedDrawable.get();
                if (cachedDrawable1 != null) {
                    iconView.setImageDrawable(cachedDrawable1);
                }
            }
            // getLoadingRotateAnimation creates the animation when needed, so this call never sees
            // null.
            getLoadingRotateAnimation().cancel();
        }
    }

    public void play() {
        // Stops any loading spin before the pause icon is loaded.
        getLoadingRotateAnimation().cancel();
        if (statusListener != null) {
            statusListener.onStatusChanged(1);
        }
        playStatus = 1;
        Glide.with(getContext())
                .load(R.drawable.icon_playbar_pause)
                .into(iconView);
    }

    public void pause() {
        getLoadingRotateAnimation().cancel();
        if (statusListener != null) {
            statusListener.onStatusChanged(3);
        }
        playStatus = 2;

        Glide.with(getContext())
                .load(R.drawable.icon_playbar_start)
                .into(iconView);

    }

    public int getPlayStatus() {
        return playStatus;
    }

    public void setStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }

    public void setProgress(int progress) {
        // The icon follows PlayerUtils.isPlaying() on every call, independent of playStatus.
        boolean isPlaying = PlayerUtils.isPlaying();
        int drawableId = isPlaying ? R.drawable.icon_playbar_pause : R.drawable.icon_playbar_start;
        Glide.with(getContext())
                .load(drawableId)
                .into(iconView);
        // 当进度移动到最后一格时需要停止
        if (progressView.getMaxProgress() <= progress) {
            if (statusListener != null) {
                statusListener.onStatusChanged(4);
            }
            playStatus = 4;
        }

        // Still holds after the end: later calls keep changing the icon but not the ring until
        // play or pause resets playStatus.
        if (playStatus != 4) {
            progressView.setProgress(progress);
        }
    }

    public void setMaxProgress(int maxProgress) {
        progressView.setMaxProgress(maxProgress);
    }

    /**
     * Receives the codes used here: 1 on play, 3 on pause, and 4 when progress reaches the
     * maximum.
     */
    public interface StatusListener {
        void onStatusChanged(int status);
    }

}
