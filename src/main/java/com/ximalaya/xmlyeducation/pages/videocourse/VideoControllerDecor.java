/*
 * Customises the SDK VideoController for the course player. Most user actions and playback moments
 * become numeric codes passed to one VideoEventListener, and each call is skipped while no
 * listener is set. It also keeps two player preferences in SharedPreferencesUtil: whether the
 * landscape guide has been shown, and the chosen resolution index. The loading view it creates is
 * a LoadingView. Its visibility starts and stops speedUpdater, which refreshes the net speed label
 * once a second while loading shows.
 */
package com.ximalaya.xmlyeducation.pages.videocourse;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerFactory;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.VideoController;
import com.ximalaya.ting.android.xmplaysdk.video.util.Connectivity;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.pages.videocourse.overlay.LayerFactory;
import com.ximalaya.xmlyeducation.pages.videocourse.overlay.NextUpLayer;
import com.ximalaya.xmlyeducation.pages.videocourse.overlay.TipOverlay;
import com.ximalaya.xmlyeducation.widgets.BlurHelper;
import com.ximalaya.xmlyeducation.utils.ToastUtils;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoControllerDecor extends VideoController {

    private VideoEventListener videoEventListener;
    /**
     * Set on the first call to shouldShowLandscapePopup; later calls on this instance return false
     * without reading preferences.
     */
    private boolean guideChecked = false;

    public VideoControllerDecor(@NonNull Context context) {
        super(context);
    }

    public VideoControllerDecor(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoControllerDecor(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean shouldShowLandscapePopup(Context context) {
        if(!guideChecked){
            // On the first check this returns true only if the guide was never shown. The flag is
            // saved at once, so later controllers do not show it again.
            boolean shown = SharedPreferencesUtil.getInstance(context).getBoolean("has_guide_shown", false);
            guideChecked = true; //只有进入的时候弹才有效
            if(!shown){
                SharedPreferencesUtil.getInstance(context).saveBoolean("has_guide_shown", true);
            }
            return !shown;
        }
        return false;
    }

    @Override
    protected boolean isFreeFlowPlayback() {
        return false;
    }

    @Override
    protected void initViews() {

        // A saved index wins. Otherwise Wi-Fi picks index 0 and any other connection picks index
        // 1. Both selectedIndex and currentResolution are set before super.initViews() runs.
        if(SharedPreferencesUtil.getInstance(getContext()).contains("default_resolution_index")){
            selectedIndex = SharedPreferencesUtil.getInstance(getContext()).getInt("default_resolution_index", 0);
        } else {
            if(Connectivity.isWifiConnected(getContext())){
                selectedIndex = 0;
            } else {
                selectedIndex = 1;
            }
        }
        currentResolution = selectedIndex;
        super.initViews();
    }

    @Override
    protected void onResolutionHint(int which) {
        // Stored under the key initViews reads, so this choice becomes the starting index for the
        // next controller.
        SharedPreferencesUtil.getInstance(getContext()).saveInt("default_resolution_index", which);
    }

    @Override
    protected void onNetworkPrompt(String message) {
        // The toast uses the application instance rather than this view's context.
        ToastUtils.showToast(MainApplication.getInstance(), message, Toast.LENGTH_SHORT);
    }

    @Override
    protected void onPositionUpdate(long progress) {
        if(videoEventListener != null){
            // The long progress is boxed as the single element of the data array.
            videoEventListener.onEventWithData(2004, new Object[]{progress});
        }
    }

    @Override
    protected View createLoadingView(){
        final LoadingView loadingView = new LoadingView(getContext());
        loadingView.addVisibilityListener(new LoadingView.VisibilityListener() {
            @Override
            public void onVisibilityChanged(int visibility) {
                // Removing first keeps at most one pending speedUpdater, however often visibility
                // is set; any state other than VISIBLE leaves it stopped.
                uiHandler.removeCallbacks(speedUpdater);
                if(visibility == View.VISIBLE){
                    uiHandler.post(speedUpdater);
                }
            }
        });

        return loadingView;
    }

    public void setVideoEventListener(VideoEventListener videoEventListener) {
        this.videoEventListener = videoEventListener;
    }

    @Override
    protected void onShareRequested() {
        if(videoEventListener != null){
            videoEventListener.onEvent(0);
        }
    }

    @Override
    protected void onMoreRequested() {
        if(videoEventListener != null){
            videoEventListener.onEvent(18);
        }
    }

    @Override
    public void onCompletion(@Nullable IMediaPlayer mp) {
        // The base completion handling runs before the listener hears of it.
        super.onCompletion(mp);
        if(videoEventListener != null){
            videoEventListener.onEvent(4);
        }
    }


    @Override
    protected Bitmap processCover(Bitmap cover) {
        // The cover is replaced by a blurred copy; both numbers go to BlurHelper unchanged.
        return BlurHelper.blur(getContext(), cover, 5, 10);
    }

    @Override
    protected void onRetryRequested() {
        if (videoEventListener != null) {
            videoEventListener.onEvent(2003);
        }
    }

    @Override
    public void startPlay() {
        // Pauses XmPlayerManager before the base start so the two players do not play together.
        XmPlayerManager.getInstance(getContext()).pause();
        super.startPlay();
    }

    @Override
    protected ControllerFactory createStateFactory() {
        return new LayerFactory();
    }

    @Override
    protected void onPauseRequested() {
        if (videoEventListener != null) {
            videoEventListener.onEvent(11);
        }
    }

    @Override
    protected void onPlayRequested() {
        if(videoEventListener != null){
            videoEventListener.onEvent(12);
        }
    }

    @Override
    protected void onResolutionLowRequested() {
        if(videoEventListener != null){
            videoEventListener.onEvent(14);
        }
    }

    @Override
    protected void onResolutionHighRequested() {
        if(videoEventListener != null){
            videoEventListener.onEvent(13);
        }
    }

    @Override
    public void onSeekTo(int progress, int duration) {
        if(videoEventListener != null){
            // Both ints are boxed into the array in the order progress, duration.
            videoEventListener.onEventWithData(15, new Object[]{progress, duration});
        }
    }

    @Override
    protected void onBackRequested() {
        if(videoEventListener != null){
            videoEventListener.onEvent(17);
        }
    }

    @Override
    protected void onSourceRequested() {
        if(videoEventListener != null){
            videoEventListener.onEvent(2002);
        }
    }

    @Override
    protected void onLandscapeRequested() {
        if(videoEventListener != null){
            videoEventListener.onEvent(16);
        }
    }

    @Override
    protected void onNearEnd() {
        if(videoEventListener != null){
            videoEventListener.onEvent(19);
        }
    }

    public boolean fixPositionTextWidth(){
        // True only while paused and while the current state is neither a NextUpLayer nor a
        // TipOverlay.
        return controlState.isPaused() && !(controlState instanceof NextUpLayer) && !(controlState instanceof TipOverlay);
    }

    /**
     * Reposts itself every 1000 ms until removed. VideoController keeps the LoadingView built in
     * createLoadingView() as playButton.
     */
    private Runnable speedUpdater = new Runnable() {
        @Override
        public void run() {
            ((LoadingView) controllerViews.playButton).setNetSpeed(getNetSpeed());
            uiHandler.postDelayed(this, 1000);
        }
    };


}
