/*
 * A FrameLayout that hosts an IjkVideoView and a VideoController and connects them. During
 * construction, init adds the view, creates the controller, and registers it as the view's media
 * controller and as each of its listeners; most public methods then delegate to one of the two. An
 * OrientationEventListener hands the screen orientation back to the sensor once the physical
 * posture matches the current layout, then disables itself until handleConfigChange enables it
 * again. Detaching from the window releases the video view and drops the listener.
 */
package com.ximalaya.ting.android.xmplaysdk.video.player;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.widget.FrameLayout;

import com.ximalaya.ting.android.xmplaysdk.IjkVideoView;
import com.ximalaya.ting.android.xmplaysdk.video.util.TimeFormatter;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.VideoController;

import tv.danmaku.ijk.media.player.IjkLibLoader;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 视频播放器
 *
 */
public class VideoPlayer extends FrameLayout {

    private static final String TAG = "VideoPlayer";

    private IjkVideoView videoView;
    protected VideoController controller;
    /**
     * True when the current layout is portrait; the orientation listener compares the physical
     * posture against it.
     */
    private boolean portrait;
    private OrientationEventListener orientationListener;

    public VideoPlayer(@NonNull Context context) {
        super(context);
        init();
    }

    public VideoPlayer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoPlayer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Updates the layout flag and re-enables the orientation listener, which turns itself off
     * after each handover to the sensor.
     */
    protected void handleConfigChange(Configuration newConfig) {
        portrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        orientationListener.enable();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching releases the player with true and disables the listener; the listener field is
        // then null.
        videoView.release(true);
        orientationListener.disable();
        orientationListener = null;
    }

    /**
     * 创建VideoView
     *
     * @return VideoView
     */
    protected IjkVideoView createVideoView() {
        // This hook is called from init during construction, so an override runs before the
        // subclass's own field initializers.
        return new VideoView(getContext());
    }

    private void init() {
        setBackgroundColor(0xFF000000);
        final Context context = getContext();

        // The view must exist before the controller is wired to it. createController, like
        // createVideoView, runs during construction.
        videoView = createVideoView();
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        controller = createController(context);

        // 在创建自定义控制条以后，增加控制条中的点击事件处理
        videoView.setMediaController(controller);

        videoView.setOnInfoListener(controller);
        videoView.setOnPreparedListener(controller);
        videoView.setOnErrorListener(controller);
        videoView.setOnCompletionListener(controller);
        videoView.setOnResolutionChangeListener(controller);
        videoView.setOnLoadingListener(controller);

        // The context is cast to Activity, so the player must be created with an Activity context.
        final Activity activity = (Activity) context;
        portrait = !TimeFormatter.isLandscape(activity);
        orientationListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Angles within 20° of 0/360 or 180 count as upright, and angles within 20° of 90
                // or 270 count as sideways. Other angles, including the unknown value -1, are
                // ignored. The sensor takes over only when the posture matches the layout. For
                // example, with a landscape layout a reading of 95 unlocks the orientation, while
                // a reading of 10 does nothing.
                if ((orientation >= 0 && orientation <= 20)
                        || (orientation >= 340)
                        || (orientation >= 160 && orientation <= 200)) {
                    if (portrait) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        orientationListener.disable();
                    }
                } else if ((orientation >= 70 && orientation <= 110) || (orientation >= 250 && orientation <= 290)) {
                    if (!portrait) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        orientationListener.disable();
                    }
                }
            }
        };

        try {
            // Errors from loading the native libraries are logged and swallowed, so construction
            // still finishes.
            IjkMediaPlayer.loadLibrariesOnce(getLibLoader());
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e(TAG, "loadLibraries error", e);
        }
    }

    /**
     * 设置视频源
     *
     * @param videoSource 视频源
     * @return this
     */
    public VideoPlayer setVideoSource(VideoSource videoSource) {
        controller.setVideoSource(videoSource);
        return this;
    }

    /**
     * 开始播放
     */
    public void start() {
        // Starting goes through onRetry, pausing through pauseNotByUser, and stopping through
        // release.
        controller.onRetry();
    }

    /**
     * 暂停播放
     */
    public void pause() {
        controller.pauseNotByUser();
    }

    /**
     * 停止播放
     */
    public void stop() {
        controller.release();
    }

    public boolean isPlaying() {
        return videoView != null && videoView.isVideoPlaying();
    }

    /**
     * 创建控制器
     */
    protected VideoController createController(Context context) {
        return new VideoController(context);
    }

    public int getPlayerType() {
        return videoView.getPlayerType();
    }

    /**
     * 设置播放核心
     */
    public void setPlayerType(int playerType) {
        videoView.setPlayerType(playerType);
    }

    /**
     * 设置播放状态监听
     */
    public void setPlayStateListener(PlayStateListener listener) {
        controller.setPlayStateListener(listener);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event goes to the controller, and its result is returned; FrameLayout's own
        // dispatch is not called.
        return controller.dispatchKeyEvent(event);
    }

    public void setRenderViewBackground(int color) {
        videoView.setRenderViewBackgroundColor(color);
    }

    public void setControllerLocked(boolean locked) {
        controller.onLockChanged(locked);
    }

    public int getCurrentPosition() {
        if (videoView != null) {
            return videoView.getCurrentPosition();
        }
        return 0;
    }

    public int getDuration() {
        if (videoView != null) {
            // The view's duration is narrowed to int.
            return (int) videoView.getDuration();
        }
        return 0;
    }

    public void seekTo(int position) {
        controller.seekTo((long) position);
    }

    public void setSeekEnabled(boolean enabled) {
        controller.setSeekEnabled(enabled);
    }

    protected IjkLibLoader getLibLoader() {

        // By default no loader is given to loadLibrariesOnce; subclasses can override this to
        // supply one.
        return null;
    }
}
