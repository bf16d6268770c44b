/*
 * Adapts the SDK VideoPlayer to PlayerInterface and fills its hooks: VideoControllerDecor as
 * controller, XmVideoView as video view and NativeLibLoader as library loader. Most interface
 * methods forward to the controller. Methods that need decor-only calls check the controller type
 * first and otherwise do nothing. An optional OrientationEventListener from the activity is told
 * of each configuration change and disabled after it, then dropped when the view leaves its
 * window.
 */
package com.ximalaya.xmlyeducation.pages.videocourse;

import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.Nullable;
import android.view.OrientationEventListener;

import com.ximalaya.ting.android.xmplaysdk.IjkVideoView;
import com.ximalaya.ting.android.xmplaysdk.video.player.VideoPlayer;
import com.ximalaya.ting.android.xmplaysdk.video.player.VideoSource;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.VideoController;

import tv.danmaku.ijk.media.player.IjkLibLoader;

public class VideoPlayerImpl extends VideoPlayer implements PlayerInterface {

    @Nullable
    private OrientationEventListener activityOrientationListener;

    public VideoPlayerImpl(Context context) {
        super(context);
    }

    @Override
    public VideoSource getVideoSource() {
        return controller.getVideoSource();
    }

    @Override
    public void setOrientationEventListener(OrientationEventListener orientationEventListener) {
        activityOrientationListener = orientationEventListener;
    }

    @Override
    protected void handleConfigChange(Configuration newConfig) {
        super.handleConfigChange(newConfig);
        if(activityOrientationListener != null){
            // The new configuration's orientation is passed in directly, then the listener's
            // sensor callbacks are turned off.
            activityOrientationListener.onOrientationChanged(newConfig.orientation);
            activityOrientationListener.disable();
        }
    }

    @Override
    protected VideoController createController(Context context) {
        return new VideoControllerDecor(context);
    }

    @Override
    protected IjkLibLoader getLibLoader() {
        return new NativeLibLoader();
    }

    @Override
    public void setVideoEventListener(VideoEventListener listener) {
        // With any other controller type the listener is not stored.
        if (controller instanceof VideoControllerDecor) {
            ((VideoControllerDecor) controller).setVideoEventListener(listener);
        }
    }

    @Override
    public boolean init() {
        if(controller instanceof VideoControllerDecor){
            // Returns fixPositionTextWidth(): true while paused outside NextUpLayer and
            // TipOverlay, and false for any other controller type.
            return ((VideoControllerDecor) controller).fixPositionTextWidth();
        }
        return false;
    }

    @Override
    public void setMoreButtonVisible(boolean visible) {
        controller.setMoreButtonVisible(visible);
    }

    @Override
    public void setDataSource(String source) {
        // Runs for every controller. The title switch and redraw after it run only for
        // VideoControllerDecor, with auto-hide cancelled first.
        controller.switchStateBySource(source);
        if(controller instanceof VideoControllerDecor){
            ((VideoControllerDecor) controller).cancelAutoHide();
            ((VideoControllerDecor) controller).switchStateByTitle(source);
            ((VideoControllerDecor) controller).updateViewByState();
        }
    }

    @Override
    public PlayerInterface setVideoSource(PlayerOptions options) {
        // Both casts are unchecked: options must be a VideoSource, and the superclass result is
        // cast back to PlayerInterface.
        return (PlayerInterface) super.setVideoSource((VideoSource) options);
    }

    public void setTitle(String title){
        controller.setTitle(title);
    }

    @Override
    public void setDefinition(int arg) {
        controller.showResolutionPicker(arg);
    }

    public void setEnableScroll(boolean isEnable){
        // The flag is passed straight to setSeekEnabled.
        setSeekEnabled(isEnable);
    }

    @Override
    public void handleConfigurationChange(Configuration newConfig) {
        // handleConfigChange runs first, so the orientation listener is told and disabled before
        // the controller handles the change.
        handleConfigChange(newConfig);
        controller.handleConfigurationChange(newConfig);
    }

    @Override
    public boolean isCompleted() {
        return controller.isPortrait();
    }

    @Override
    public void onStart() {
        controller.showCoverProgress();
    }

    @Override
    public void onStop() {
        // Stop pauses through pauseNotByUser rather than pause().
        controller.pauseNotByUser();
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Disabled and cleared so a detached player keeps no reference to the activity's listener.
        if(activityOrientationListener != null){
            activityOrientationListener.disable();
            activityOrientationListener = null;
        }
    }

    @Override
    protected IjkVideoView createVideoView() {
        return new XmVideoView(getContext());
    }
}
