/*
 * Overlays video playback controls on an anchor view and drives a PlayerEngine: play/pause, a seek
 * bar, position and duration text, resolution and orientation buttons, key and touch input, and
 * reactions to the player's prepared, info, error and completion callbacks. What the overlay shows
 * is held in controlState, a ControllerLayer built by stateFactory; the switchState methods
 * replace it, and updateViewByState binds it to controllerViews and attaches controllerLayout. A
 * main-looper uiHandler runs hiding, the one-second progress tick and a delayed state re-check; it
 * is nulled on detach, so most methods check it first. Playback starts through onRetry and pauses
 * through pausePlayback.
 */
package com.ximalaya.ting.android.xmplaysdk.video.player.controller;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ximalaya.ting.android.xmplaysdk.AppConfig;
import com.ximalaya.ting.android.xmplaysdk.Logger;
import com.ximalaya.ting.android.xmplaysdk.PlayerControl;
import com.ximalaya.ting.android.xmplaysdk.PlayerEngine;
import com.ximalaya.ting.android.xmplaysdk.video.NetworkManager;
import com.ximalaya.ting.android.xmplaysdk.video.PlaybackEventMonitor;
import com.ximalaya.ting.android.xmplaysdk.video.R;
import com.ximalaya.ting.android.xmplaysdk.video.model.ResolutionItem;
import com.ximalaya.ting.android.xmplaysdk.video.util.Connectivity;
import com.ximalaya.ting.android.xmplaysdk.video.util.TimeFormatter;
import com.ximalaya.ting.android.xmplaysdk.video.player.GestureController;
import com.ximalaya.ting.android.xmplaysdk.video.player.PlayStateListener;
import com.ximalaya.ting.android.xmplaysdk.video.player.VideoSource;
import com.ximalaya.ting.android.xmplaysdk.video.popup.GuidePopup;
import com.ximalaya.ting.android.xmplaysdk.video.popup.ResolutionPopup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoController extends FrameLayout implements View.OnClickListener, PlayerControl, NetworkManager.NetworkListener, ControllerActions, VideoPlayerCallback {
    /**
     * Resume point in milliseconds, which onPrepared seeks to; the progress tick and seekTo update
     * it, onError keeps it when positive, and onReplay and setVideoSource reset it to 0.
     */
    protected long lastPosition;
    /**
     * Set by onRetry when the URL has no scheme or a "file" scheme; the seek bar's secondary
     * progress is then filled and buffer percentage is not shown.
     */
    protected boolean isLocalSource;
    /**
     * Taken when a new URI is handed to the player; at rendering start onInfo passes the elapsed
     * time to onPositionUpdate.
     */
    private long loadStartTime;
    private ImageView moreButton;
    /**
     * Monitors headset, call and alarm events; idleListener is added and registered whenever
     * playback starts and removed in unregisterListeners.
     */
    private PlaybackEventMonitor timeoutTimer;
    /**
     * Position under the thumb when a drag begins, from progress in thousandths of the duration.
     */
    private int seekTargetPosition;
    /**
     * Position chosen when the drag ends, the same value passed to seekTo.
     */
    private int seekPosition;
    /**
     * Set at buffering start so buffering end can report the stall length to onBufferingEnd.
     */
    private long bufferStartTime;
    @Nullable
    private AudioManager audioManager;
    private boolean hasAudioFocus;
    @NonNull
    private ControllerFactory stateFactory;
    @NonNull
    protected ControllerLayer controlState;
    @Nullable
    protected PlayerEngine mediaPlayer;
    /**
     * View this controller is added into by setAnchorView; its height is changed when switching to
     * and from full screen.
     */
    protected View anchorView;
    /**
     * Inflated with no parent; showing and hiding the controls means adding it to and removing it
     * from this view.
     */
    protected View controllerLayout;
    protected ImageView playButton;
    protected View backButton;
    protected View shareButton;
    protected ImageView orientationButton;
    protected TextView positionText;
    protected TextView durationText;
    protected SeekBar seekBar;
    protected TextView resolutionButton;
    protected TextView sourceButton;
    @Nullable
    protected ImageView coverView;
    @Nullable
    protected Bitmap coverBitmap;
    protected ResolutionPopup resolutionPopup;
    protected GuidePopup landscapePopup;
    /**
     * True while controllerLayout is a child of this view; updateViewByState sets it and
     * hideController clears it.
     */
    protected boolean controllerVisible;
    /**
     * While true the progress tick neither moves the seek bar nor reschedules itself.
     */
    protected boolean dragging;
    protected VideoSource videoSource;
    protected PlayStateListener playStateListener;
    /**
     * Records whether the last successful pause came from the user (true) or from an interruption
     * (false).
     */
    protected boolean pausedByUser;
    @NonNull
    protected ControllerViews controllerViews = new ControllerViews();
    /**
     * Anchor height saved when entering full screen and restored when leaving it.
     */
    protected int anchorHeight = 0;
    /**
     * Resolution index the player reports it is actually using; setVideoSource aligns it with
     * selectedIndex, and onResolutionChanged updates it.
     */
    protected int currentResolution = 0;
    /**
     * Resolution index the user chose; when it differs from currentResolution a switching overlay
     * is shown until the player catches up.
     */
    protected int selectedIndex = 0;
    /**
     * True from the moment onRetry hands over a source until pause, error, completion or release;
     * it blocks repeated onRetry calls meanwhile.
     */
    protected boolean loading = false;
    private GestureController gestureHandler = new GestureController(this);
    // messages: 1 hides the controller, 2 refreshes the progress, 3 re-checks the control state
    @Nullable
    protected Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message 2 removes its own pending copy before re-posting, so only one tick is ever
            // queued; while dragging the chain stops and is restarted by onStopTrackingTouch or
            // setDragging.
            switch (msg.what) {
                case 1:
                    hideController();
                    break;
                case 2:
                    updateProgress();
                    if (!dragging) {
                        removeMessages(2);
                        sendEmptyMessageDelayed(2, 1000);
                    }
                    break;
                case 3:
                    refreshControlState();
            }
        }
    };
    /**
     * Every interruption pauses through pauseNotByUser, so pausedByUser becomes false for these.
     */
    private PlaybackEventMonitor.Listener idleListener = new PlaybackEventMonitor.Listener() {
        @Override
        public void onHeadsetStateChanged(boolean plugIn) {
            // Only unplugging pauses; plugging a headset in leaves playback as it is.
            if (!plugIn) {
                pauseNotByUser();
            }

        }

        @Override
        public void onRinging() {
            pauseNotByUser();
        }

        @Override
        public void onOffhook() {
            pauseNotByUser();
        }

        @Override
        public void onAlarmAlert() {
            pauseNotByUser();
        }
    };
    /**
     * Remembered so the more button can return when the screen goes back to portrait.
     */
    private boolean moreVisible = false;
    /**
     * Starts true and changes only in handleConfigurationChange.
     */
    private boolean isPortrait = true;
    /**
     * When false the seek bar is disabled in setEnabled and locked further in onPrepared, and the
     * gesture handler is told not to seek.
     */
    private boolean seekEnabled = true;
    /**
     * False while a new URI is loading; hideController does nothing and resolution changes are not
     * sent to the player until onPrepared sets it.
     */
    private boolean prepared = false;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Logger.log("VideoController", "onAudioFocusChange: " + focusChange);
            // Values follow AudioManager: gaining focus resumes through onRetry, while a permanent
            // or transient loss pauses without marking the pause as the user's.
            if (focusChange == 1) {
                hasAudioFocus = true;
                onRetry();
            } else if (focusChange == -1) {
                hasAudioFocus = false;
                VideoController.this.pauseNotByUser();
            } else if (focusChange == -2) {
                hasAudioFocus = false;
                VideoController.this.pauseNotByUser();
            }

        }
    };
    /**
     * Guards against overlapping play/pause animations; calls arriving within the 300 ms window
     * are dropped, and ButtonUpdater clears the flag.
     */
    private boolean buttonAnimating = false;

    /**
     * All three constructors end in initViews, so the views and first control state exist as soon
     * as the object is built.
     */
    public VideoController(@NonNull Context context) {
        super(context);
        this.initViews();
    }

    public VideoController(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initViews();
    }

    public VideoController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initViews();
    }

    /**
     * Runs from message 3, which is posted 5 s after prepare or buffering start and removed at
     * buffering end or rendering start; it acts only when a non-zero resolution is selected,
     * dropping a pending hide and rebinding if the state accepts event 0.
     */
    protected void refreshControlState() {
        if (selectedIndex != 0) {
            if (controlState.handleEvent(0, this)) {
                if (uiHandler == null)
                    return;
                uiHandler.removeMessages(1);
                updateViewByState();
            }
        }
    }

    /**
     * The factory and first state are built before any view, and setEnabled and applyResolution
     * run last because they touch buttons found here; getLayoutId must yield a RelativeLayout root
     * containing the seek bar and position text, which are used without null checks.
     */
    protected void initViews() {
        this.stateFactory = this.createStateFactory();
        this.controlState = this.stateFactory.createController(this);
        this.controllerLayout = LayoutInflater.from(this.getContext()).inflate(this.getLayoutId(), null, false);
        this.controllerViews.rootLayout = (RelativeLayout) this.controllerLayout;
        this.playButton = (ImageView) this.findViewAndBind(this.controllerLayout, R.id.video_iv_play);
        this.controllerViews.contentView = this.controllerLayout.findViewById(R.id.video_view_mask);
        this.controllerViews.stubView = (ViewStub) this.controllerLayout.findViewById(R.id.stub_error);
        this.controllerViews.loadingView = this.controllerLayout.findViewById(R.id.video_top_bar);
        this.controllerViews.errorView = this.controllerLayout.findViewById(R.id.video_bottom_bar);
        backButton = this.findViewAndBind(this.controllerLayout, R.id.video_iv_back);
        shareButton = this.findViewAndBind(this.controllerLayout, R.id.video_iv_share);
        moreButton = (ImageView) this.findViewAndBind(this.controllerLayout, R.id.video_iv_more);
        orientationButton = (ImageView) this.findViewAndBind(this.controllerLayout, R.id.tv_switch_orientation);
        resolutionButton = (TextView) this.findViewAndBind(this.controllerLayout, R.id.tv_change_resolution);
        positionText = (TextView) this.controllerLayout.findViewById(R.id.tv_current_position);
        durationText = (TextView) this.controllerLayout.findViewById(R.id.tv_duration);
        sourceButton = (TextView) this.findViewAndBind(this.controllerLayout, R.id.tv_choose_source);
        this.fixPositionTextWidth();
        this.controllerViews.timeText = (TextView) controllerLayout.findViewById(R.id.video_tv_title);
        controllerViews.timeText.setVisibility(isPortrait ? INVISIBLE : VISIBLE);
        seekBar = (SeekBar) controllerLayout.findViewById(R.id.seek_bar);
        controllerViews.subtitleText = (TextView) findViewAndBind(controllerLayout, R.id.video_tv_replay);
        // Progress is in thousandths of the duration: with a 200000 ms video, progress 250 maps to
        // 50000 ms.
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // During a drag only the position label follows the thumb; the player is not
                // sought until the touch ends.
                if (fromUser) {
                    long duration = mediaPlayer != null ? mediaPlayer.getDuration() : 0L;
                    long newPosition = duration * progress / 1000L;
                    if (positionText != null) {
                        positionText.setText(TimeFormatter.formatTime(newPosition));
                    }

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                if (uiHandler == null) {
                    return;
                }

                // Cancelling auto-hide also shows the controls, and stopping the tick keeps the
                // thumb from being moved under the finger.
                cancelAutoHide();
                uiHandler.removeMessages(2);
                dragging = true;
                if (mediaPlayer != null) {
                    seekTargetPosition = (int) (seekBar.getProgress() * mediaPlayer.getDuration() / 1000L);
                }

            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (mediaPlayer == null || uiHandler == null) {
                    return;
                }
                // Example: duration 180000 ms and progress 500 gives 90000 ms, which is sought,
                // then the tick resumes after one second and a hide is scheduled.
                dragging = false;
                long duration = mediaPlayer.getDuration();
                int newPosition = (int) (bar.getProgress() * duration / 1000L);
                seekPosition = newPosition;
                seekTo(newPosition);
                uiHandler.removeMessages(2);
                uiHandler.sendEmptyMessageDelayed(2, 1000L);
                scheduleHideIfPlaying();
                // A target before the end hides titleText and bottomView when they are showing.
                if (newPosition < duration) {
                    if (controllerViews.titleText != null && controllerViews.titleText.getVisibility() == VISIBLE)
                        controllerViews.titleText.setVisibility(INVISIBLE);
                    if (controllerViews.bottomView != null && controllerViews.bottomView.getVisibility() == VISIBLE)
                        controllerViews.bottomView.setVisibility(INVISIBLE);
                }

            }
        });
        this.setEnabled(false);
        this.setLayoutTransition(new LayoutTransition());
        timeoutTimer = new PlaybackEventMonitor(this.getContext());
        applyResolution(selectedIndex);
    }

    /**
     * With segments, returns the label of the segment at index; without them, one of three fixed
     * labels for indexes 0, 1 and 2. Any index out of range returns "error", for example index 2
     * when there are two segments.
     */
    private String getResolutionName(int index) {
        if (videoSource == null || videoSource.segments == null || videoSource.segments.size() <= 0) {
            switch (index) {
                case 0:
                    return "流畅";
                case 1:
                    return "高清";
                case 2:
                    return "超清";
            }
        } else {
            if (index < videoSource.segments.size()) {
                return videoSource.segments.get(index).label;
            }
        }

        return "error";
    }

    /**
     * Measures a six-character sample so the label is fixed wide enough for three-digit minutes
     * and does not shift as the text grows; the AT_MOST 99999 specs leave the measurement
     * effectively unbounded, and the text is reset to "00:00" afterwards.
     */
    private void fixPositionTextWidth() {
        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(99999, MeasureSpec.AT_MOST);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(99999, MeasureSpec.AT_MOST);
        positionText.setText("000:00");
        positionText.measure(widthMeasureSpec, heightMeasureSpec);
        int fullWidth = positionText.getMeasuredWidth();
        positionText.getLayoutParams().width = fullWidth;
        positionText.setText("00:00");
    }

    /**
     * Each button's work is chosen by view id; the protected hooks called here run after the
     * action itself, so subclasses see the new state.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.video_iv_play) {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    this.pausePlayback(true);
                    onPlayRequested();
                } else {
                    this.onRetry();
                    onPauseRequested();
                }
            }
        } else if (id == R.id.tv_switch_orientation) {
            // The context is cast to Activity, so the controller must be created with an Activity
            // context; the layout change itself happens later, when the host passes the
            // configuration change to handleConfigurationChange.
            Activity activity = (Activity) this.getContext();
            if (TimeFormatter.isLandscape(activity)) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                onLandscapeRequested();
            }
        } else if (id == R.id.video_retry) {
            onRetryRequested();
        } else if (id == R.id.video_iv_back) {
            // In landscape, back only returns to portrait; in portrait the Activity handles it;
            // onBackRequested runs in both cases.
            Activity activity = (Activity) this.getContext();
            if (TimeFormatter.isLandscape(activity)) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                activity.onBackPressed();
            }

            onBackRequested();
        } else if (id == R.id.tv_change_resolution) {
            // Nothing happens when the source has no segment list; the popup is built once and
            // keeps its dismiss listener for later openings.
            if (videoSource.segments != null) {
                ArrayList<String> titles = new ArrayList<>();
                Iterator iter = videoSource.segments.iterator();

                while (iter.hasNext()) {
                    ResolutionItem item = (ResolutionItem) iter.next();
                    titles.add(item.label);
                }

                if (resolutionPopup == null) {
                    resolutionPopup = new ResolutionPopup(this.getContext(), currentResolution);
                    resolutionPopup.setSelectedIndex(selectedIndex);
                    resolutionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            if (mediaPlayer == null) {
                                return;
                            }
                            // Dismissing always resumes playback, and the new index is compared
                            // with selectedIndex before onResolutionSwitched overwrites it, which
                            // is why the low and high hooks run first.
                            onRetry();
                            int newIndex = resolutionPopup.getSelectedIndex();
                            if (newIndex != selectedIndex) {
                                if (newIndex == 0) {
                                    onResolutionLowRequested();
                                } else if (newIndex == 1) {
                                    onResolutionHighRequested();
                                }
                            }
                            onResolutionSwitched(newIndex);
                        }
                    });
                }

                resolutionPopup.setResolutions(titles).showAtLocation(this, Gravity.RIGHT, 0, 0);
                this.hideController();
            }

        } else if (id == R.id.video_iv_share) {
            onShareRequested();
        } else if (id == R.id.video_iv_more) {
            onMoreRequested();
        } else if (id == R.id.video_tv_replay) {
            onReplay();
        } else if (id == R.id.tv_choose_source) {
            onSourceRequested();
        }

    }

    /**
     * Hook for the retry button; by default it only calls onRetry.
     */
    protected void onRetryRequested() {
        onRetry();
    }

    /**
     * Gestures are handled only in full screen; otherwise the event is still consumed so touches
     * do not reach views beneath.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.controlState.isFullScreen()) {
            return this.gestureHandler.handleTouch(event);
        }
        return true;
    }

    /**
     * Locking swaps in the replay button overlay and shows it; unlocking schedules a hide only if
     * requestStateChange actually replaced the state.
     */
    public void onLockChanged(boolean locked) {
        if (locked) {
            this.controlState = this.stateFactory.createReplayButtonOverlay(this);
            this.cancelAutoHide();
        } else {
            if (this.requestStateChange(false)) {
                this.scheduleAutoHide();
            }
        }

    }

    /**
     * The flag is stored even when the button stays hidden in landscape, so the portrait branch of
     * handleConfigurationChange can restore it.
     */
    public void setMoreButtonVisible(boolean visible) {
        if (moreButton == null) {
            return;
        }
        moreVisible = visible;
        if (visible && isPortrait) {
            moreButton.setVisibility(VISIBLE);
        } else {
            moreButton.setVisibility(GONE);
        }

    }

    /**
     * uniqueDown accepts only the first down event of a key press, so held or released keys never
     * act twice; every media key handled here is consumed.
     */
    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        int keyCode = event.getKeyCode();
        boolean uniqueDown = event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN;
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_SPACE) {
            // This branch animates the button to its paused look, shows the controls and focuses
            // the play button; it makes no player call.
            if (uniqueDown) {
                animatePlayButton(false);
                cancelAutoHide();
                if (this.playButton != null) {
                    this.playButton.requestFocus();
                }
            }

            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            // Starts the player directly rather than through onRetry, so no loading, focus request
            // or state change happens here.
            if (uniqueDown && mediaPlayer != null) {
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                    timeoutTimer.addListener(this.idleListener);
                    timeoutTimer.register();
                    animatePlayButton(true);
                    this.cancelAutoHide();
                }
            }

            return true;
        } else if (keyCode != KeyEvent.KEYCODE_MEDIA_STOP && keyCode != KeyEvent.KEYCODE_MEDIA_PAUSE) {
            // Back and menu in landscape only rotate to portrait and are consumed; in portrait
            // false is returned so the key continues up the hierarchy.
            if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
                Activity activity = (Activity) getContext();
                if (TimeFormatter.isLandscape(activity)) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    return true;
                }
                return false;
            }
            return super.dispatchKeyEvent(event);
        } else {
            // Stop and pause keys pause only an actively playing player, recorded as not a user
            // pause.
            if (uniqueDown && mediaPlayer != null && mediaPlayer.isPlaying()) {
                pauseNotByUser();
            }

            return true;
        }
    }

    /**
     * Trackball movement shows the controls and returns false so the event is still processed
     * elsewhere.
     */
    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        this.cancelAutoHide();
        return false;
    }

    /**
     * Because onConfigurationChanged is overridden to do nothing, orientation changes take effect
     * only when the host calls this method; a call with an unchanged orientation returns at once,
     * so repeats are harmless.
     */
    public void handleConfigurationChange(Configuration newConfig) {
        Logger.log("VideoController", "customOnConfigurationChanged invoked, newConfigure.orientation:" + newConfig.orientation);
        Boolean newIsPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        if (newIsPortrait == this.isPortrait) {
            return;
        }
        this.isPortrait = newIsPortrait;
        super.onConfigurationChanged(newConfig);
        // Full-screen layout and gesture reset require an anchor; an open resolution popup is
        // dismissed since it was placed for the old orientation.
        if (this.anchorView != null) {
            this.setScreenOrientation(!this.isPortrait);
            this.gestureHandler.reset();
            if (resolutionPopup != null && resolutionPopup.isShowing()) {
                resolutionPopup.dismiss();
            }
        }

        if (isPortrait) {
            if (landscapePopup != null && landscapePopup.isShowing()) {
                landscapePopup.dismiss();
            }

            // Returning to portrait closes the guide popup, hides the title text and restores the
            // more button if it was requested.
            if (this.controlState.handleEvent(1, this)) {
                cancelAutoHide();
            }

            if (this.controllerViews.timeText != null) {
                this.controllerViews.timeText.setVisibility(INVISIBLE);
            }

            if (moreVisible) {
                moreButton.setVisibility(VISIBLE);
            }
        } else {
            if (this.controllerViews.timeText != null) {
                this.controllerViews.timeText.setVisibility(VISIBLE);
            }

            moreButton.setVisibility(GONE);
            // In landscape either the guide popup appears, when the subclass asks for it, or the
            // state receives event 2; the default shouldShowLandscapePopup gives the latter.
            if (shouldShowLandscapePopup(getContext())) {
                if (landscapePopup == null) {
                    createLandscapePopup();
                }
                if (landscapePopup != null) {
                    landscapePopup.showAtLocation(this, Gravity.RIGHT, 0, 0);
                }

            } else {
                if (controlState.handleEvent(2, this)) {
                    cancelAutoHide();
                }
            }

        }
        if (gestureHandler != null) {
            gestureHandler.setLandscape(isPortrait);
        }

    }

    /**
     * Built at most once, and seekEnabled is read only at creation.
     */
    private void createLandscapePopup() {
        if (landscapePopup != null)
            return;
        landscapePopup = new GuidePopup(this.getContext(), seekEnabled);
    }

    /**
     * Ignored until the player is prepared; if the state accepts event 3 it is redrawn instead of
     * removed, otherwise controllerLayout is detached when showing.
     */
    @Override
    public void hideController() {
        if (!prepared) {
            return;
        }

        if (controlState.handleEvent(3, this)) {
            updateViewByState();
        } else {
            if (!controllerVisible) {
                return;
            }

            if (controllerLayout != null)
                removeView(controllerLayout);
            controllerVisible = false;
        }

    }

    /**
     * Posts a hide after 3 s only when the controls are showing and the state reports itself
     * visible.
     */
    public void scheduleHideIfPlaying() {
        if (controllerVisible && uiHandler != null && controlState.isVisible()) {
            uiHandler.sendEmptyMessageDelayed(1, 3000L);
        }

    }

    @Override
    public boolean isControllerShown() {
        return this.controllerVisible;
    }

    /**
     * Moves this view into the anchor, filling it, unless it is already there; a non-ViewGroup
     * anchor is stored for later height changes but nothing is attached.
     */
    @Override
    public void setAnchorView(View anchor) {
        this.anchorView = anchor;
        if (anchor instanceof ViewGroup) {
            ViewParent parent = this.getParent();
            if (parent != null && parent == anchor) {
                return;
            }

            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(this);
            }

            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            ((ViewGroup) anchor).addView(this, layoutParams);
        }

    }

    /**
     * Does not call the superclass; the seek bar follows seekEnabled rather than the argument, so
     * setEnabled(false) in initViews still leaves a seekable bar enabled.
     */
    @Override
    public void setEnabled(boolean enable) {
        resolutionButton.setEnabled(enable);
        playButton.setEnabled(enable);
        orientationButton.setEnabled(enable);
        if (!seekEnabled) {
            seekBar.setEnabled(false);
        } else {
            seekBar.setEnabled(true);
        }

    }

    @Override
    public void setMediaPlayer(PlayerEngine player) {
        this.mediaPlayer = player;
    }

    /**
     * Acts only when the state's isLoading returns true; cancelAutoHide first shows the controls
     * and drops any earlier hide, so the 3 s countdown restarts from now.
     */
    @Override
    public void scheduleAutoHide() {
        if (uiHandler == null) {
            return;
        }

        if (!controlState.isLoading()) {
            return;
        }
        this.cancelAutoHide();
        this.uiHandler.sendEmptyMessageDelayed(1, 3000L);
    }

    /**
     * Passes release to the current state only; controlState itself stays in place.
     */
    public void resetControlState() {
        controlState.release();
    }

    /**
     * Besides dropping the pending hide, this is the common path for showing the controls: event 4
     * goes to the state and updateViewByState attaches the layout.
     */
    @Override
    public void cancelAutoHide() {
        if (uiHandler == null) {
            return;
        }

        this.uiHandler.removeMessages(1);
        this.controlState.handleEvent(4, this);
        this.updateViewByState();
    }

    /**
     * The state is rebound on every call, but the layout is added only when hidden; at that
     * moment, if the duration is known, progress refreshes at once and the tick restarts.
     */
    @Override
    public void updateViewByState() {
        Logger.log("VideoController", "updateViewByState:" + controlState.getClass().getSimpleName());
        this.controlState.bindViews(this.controllerViews, this);
        if (!controllerVisible) {
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            this.addView(this.controllerLayout, layoutParams);
            this.controllerVisible = true;
            if (uiHandler != null && mediaPlayer != null && mediaPlayer.getDuration() > 0L) {
                uiHandler.removeMessages(2);
                uiHandler.sendEmptyMessage(2);
            }

        }
    }

    /**
     * Buffering start posts the 5 s state re-check and buffering end cancels it; rendering start
     * reports load time, for example 1200 ms when loading began at 10000 and frames appear at
     * 11200. The method always returns false.
     */
    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        if (uiHandler == null) {
            return false;
        }
        switch (what) {
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                if (this.controlState.handleEvent(6, this)) {
                    this.scheduleAutoHide();
                }
                bufferStartTime = System.currentTimeMillis();
                uiHandler.sendEmptyMessageDelayed(3, 5000);
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                if (this.controlState.handleEvent(7, this)) {
                    this.scheduleAutoHide();
                }

                onBufferingEnd(System.currentTimeMillis() - bufferStartTime);
                uiHandler.removeMessages(3);
                break;
            case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                scheduleHideIfPlaying();
                onPositionUpdate(System.currentTimeMillis() - loadStartTime);
                uiHandler.removeMessages(3);
        }

        return false;
    }

    /**
     * Applies the chosen resolution, seeks to lastPosition (0 for a new source or replay), enables
     * the buttons and starts the tick; disableSeekBarIfNotAllowed comes after setEnabled so a
     * forbidden bar is also made unclickable and unfocusable.
     */
    @Override
    public void onPrepared(IMediaPlayer mp) {
        prepared = true;
        if (mediaPlayer != null && uiHandler != null) {
            mediaPlayer.setResolution(selectedIndex);
            uiHandler.sendEmptyMessageDelayed(3, 5000);
            mediaPlayer.seekTo(lastPosition);
            long duration = mediaPlayer.getDuration();
            this.setEnabled(true);
            if (this.durationText != null) {
                this.durationText.setText(TimeFormatter.formatTime(duration));
            }

            animatePlayButton(true);
            uiHandler.removeMessages(2);
            uiHandler.sendEmptyMessage(2);
            this.disableSeekBarIfNotAllowed();
        }

    }

    /**
     * Stores the flag and forwards it to the gesture handler; the seek bar itself changes only at
     * the next setEnabled or onPrepared.
     */
    public void setSeekEnabled(boolean allow) {
        if (allow) {
            seekEnabled = true;
        } else {
            seekEnabled = false;
        }

        gestureHandler.setSeekEnabled(seekEnabled);
    }

    public void disableSeekBarIfNotAllowed() {
        if (!seekEnabled) {
            seekBar.setClickable(false);
            seekBar.setEnabled(false);
            seekBar.setSelected(false);
            seekBar.setFocusable(false);
        }

    }

    /**
     * Keeps a positive position so the next start resumes there, notifies the listener with
     * position and duration before the player is released, then shows the error state; both paths
     * return true, marking the error as handled.
     */
    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        Logger.log("VideoController", "Error: " + what + "," + extra);
        loading = false;
        if (mediaPlayer != null && uiHandler != null) {
            int position = mediaPlayer.getCurrentPosition();
            if (position > 0L) {
                this.lastPosition = position;
            }

            uiHandler.removeMessages(2);
            ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (this.playStateListener != null) {
                this.playStateListener.onSourceFinished(videoSource, position, mediaPlayer.getDuration());
            }

            this.gestureHandler.reset();
            this.switchStateOnError();
            mediaPlayer.release(false);
            return true;
        }
        return true;
    }

    /**
     * Nothing happens without a player or when the index is unchanged; the player receives the new
     * index only once prepared, otherwise onPrepared applies selectedIndex later.
     */
    @Override
    public void onResolutionSwitched(int index) {
        if (mediaPlayer != null && index != selectedIndex) {
            selectedIndex = index;
            onResolutionHint(selectedIndex);
            applyResolution(selectedIndex);
            // Example: playing at 0 and picking 1 sends 1 to the player and shows the switching
            // layer; when the player later reports 1, onResolutionChanged records it and completes
            // the switch. Picking the index already in use skips straight to completion.
            if (selectedIndex == currentResolution) {
                if (prepared) {
                    mediaPlayer.setResolution(selectedIndex);
                    onResolutionUpdated();
                }
            } else {
                if (prepared) {
                    mediaPlayer.setResolution(selectedIndex);
                    onSourceReselected();
                }
            }
        }

    }

    /**
     * Freezes the last frame as a stretched cover, passed through processCover, reports the full
     * duration to the listener and releases the player.
     */
    @Override
    public void onCompletion(@Nullable IMediaPlayer mp) {
        Logger.log("VideoController", "invoke: onCompletion");
        uiHandler.removeMessages(2);
        loading = false;
        if (mediaPlayer == null) {
            return;
        }

        animatePlayButton(false);
        coverBitmap = mediaPlayer.captureFrame();
        Bitmap processed = this.processCover(coverBitmap);
        if (coverView == null) {
            addCoverView();
        }

        if (coverView != null) {
            coverView.setScaleType(ImageView.ScaleType.FIT_XY);
            coverView.setImageBitmap(processed);
            if (AppConfig.DEBUG) {
                coverView.setBackgroundColor(Color.parseColor("#ff0000"));
            }
        }
        ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (playStateListener != null) {
            playStateListener.onSourceCompleted(videoSource, mediaPlayer.getDuration());
        }

        gestureHandler.reset();
        mediaPlayer.release(false);
    }

    /**
     * All queued messages are dropped before the handler is nulled, after which most methods
     * return early; focus is abandoned and the monitor and network listener are removed.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }

        abandonAudioFocus();
        this.unregisterListeners();
        super.onDetachedFromWindow();
    }

    /**
     * When audioManager is null, as before attachment, the last stored flag is returned, false
     * initially, and onRetry then does not start the player.
     */
    private boolean requestAudioFocus() {
        if (audioManager != null) {
            hasAudioFocus = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
            Logger.log("VideoController", "granted" + String.valueOf(hasAudioFocus));
        }

        return this.hasAudioFocus;
    }

    private void abandonAudioFocus() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        audioManager = (AudioManager) this.getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Central start and resume path; it returns early when detached, already loading or already
     * playing, and shows the error state when the source URL is empty.
     */
    @Override
    public void onRetry() {
        if (uiHandler == null)
            return;
        if (loading || mediaPlayer != null && mediaPlayer.isPlaying()) {
            return;
        }
        requestStateChange(false);
        if (controllerViews.playButton == null && mediaPlayer != null)
            addLoadingView();
        if (videoSource != null && !TextUtils.isEmpty(videoSource.url)) {
            loading = true;
            NetworkManager.getInstance().addListener(this);
            // A duration of -1 is taken to mean no media is loaded, so the URI is handed to the
            // player with a fresh controller state; otherwise the existing media is resumed.
            if (mediaPlayer.getDuration() == -1L) {
                loadStartTime = System.currentTimeMillis();
                prepared = false;
                Uri videoUri = Uri.parse(videoSource.url);
                String scheme = videoUri.getScheme();
                isLocalSource = TextUtils.isEmpty(scheme) || scheme.equalsIgnoreCase("file");
                if (isLocalSource) {
                    seekBar.setSecondaryProgress(seekBar.getMax());
                }

                controlState = stateFactory.createController(this);
                mediaPlayer.setInitialResolution(selectedIndex);
                mediaPlayer.setVideoURI(videoUri);
            }

            // The player starts and the interruption monitor registers only if audio focus is
            // granted.
            if (requestAudioFocus()) {
                mediaPlayer.start();
                timeoutTimer.addListener(idleListener);
                timeoutTimer.register();
            }
            // The play icon appears only when the duration is already known, so a fresh load keeps
            // the paused icon until onPrepared.
            animatePlayButton(mediaPlayer.getDuration() > 0L);
            setResolutionVisible(!isPortrait);
            if (mediaPlayer.getDuration() > 0L) {
                uiHandler.removeMessages(2);
                uiHandler.sendEmptyMessage(2);
            }
            if (coverView != null) {
                coverView.setImageBitmap(null);
                if (AppConfig.DEBUG)
                    coverView.setBackground(null);
            }
            this.cancelAutoHide();
            ((Activity) this.getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // The listener hears onSourceChanged on every call that passes the guards, resumes
            // included.
            if (this.playStateListener != null) {
                this.playStateListener.onSourceChanged(videoSource);
            }

        } else {
            switchStateOnError();
        }
    }

    /**
     * The spinner is kept in controllerViews.playButton and centred in the root layout; callers
     * create it only when that field is still null.
     */
    private void addLoadingView() {
        controllerViews.playButton = createLoadingView();
        RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        controllerViews.rootLayout.addView(controllerViews.playButton, loadingParams);
    }

    public void pauseNotByUser() {
        this.pausePlayback(false);
    }

    /**
     * Does nothing unless the player is in a playback state and playing, so repeated interruptions
     * cannot pause twice; audio focus is given up here and requested again by onRetry.
     */
    public void pausePlayback(boolean byUser) {
        Logger.log("VideoController", "invoke: pause");
        if (mediaPlayer != null && mediaPlayer.isInPlaybackState() && mediaPlayer.isPlaying()) {
            loading = false;
            pausedByUser = byUser;
            mediaPlayer.pause();
            animatePlayButton(false);
            setResolutionVisible(!isPortrait);
            this.cancelAutoHide();
            coverBitmap = mediaPlayer.captureFrame();
            // The captured frame becomes a letterboxed cover only when capture returned a bitmap.
            if (coverBitmap != null) {
                if (coverView == null) {
                    addCoverView();
                }

                coverView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                coverView.setImageBitmap(coverBitmap);
            }

            if (playStateListener != null) {
                playStateListener.onSourcePaused(videoSource, mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
            }

            ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            this.abandonAudioFocus();
        }

    }

    @Override
    public void startPlay() {
        onRetry();
    }

    /**
     * force bypasses the isPlaying check in requestStateChange.
     */
    @Override
    public void prepare(boolean force) {
        requestStateChange(force);
    }

    @Override
    public void dismissNextUp() {
        if (controllerViews.nextButton != null) {
            controllerViews.nextButton.setVisibility(GONE);
        }
        if (controllerViews.tipText != null) {
            controllerViews.tipText.setVisibility(GONE);
        }
    }

    /**
     * Clearing lastPosition first makes onPrepared seek to the start.
     */
    @Override
    public void onReplay() {
        lastPosition = 0L;
        this.onRetry();
    }

    /**
     * Inserted at index 0 so the cover lies beneath controllerLayout; addViewInLayout adds it
     * without requesting a new layout pass.
     */
    private void addCoverView() {
        if (coverView != null) {
            return;
        }

        coverView = new ImageView(this.getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addViewInLayout(coverView, 0, layoutParams);
    }

    private void unregisterListeners() {
        timeoutTimer.removeListener(idleListener);
        timeoutTimer.unregister();
        NetworkManager.getInstance().removeListener(this);
    }

    /**
     * Notifies onSourceReleased with the current position before releasing; the player reference
     * is kept.
     */
    public void release() {
        loading = false;
        if (mediaPlayer != null && uiHandler != null) {
            this.unregisterListeners();
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                animatePlayButton(false);
                uiHandler.removeMessages(2);
            }

            ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (playStateListener != null) {
                playStateListener.onSourceReleased(videoSource, mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
            }

            mediaPlayer.release(false);
        }

    }

    /**
     * The source must not be null since its URL is read directly; this does not start playback,
     * which onRetry does later.
     */
    public void setVideoSource(VideoSource source) {
        this.lastPosition = 0L;
        this.videoSource = source;
        this.setResolutionVisible(!isPortrait);
        if (TextUtils.isEmpty(source.url)) {
            this.switchStateOnError();
        } else {
            if (!TextUtils.isEmpty(this.videoSource.key) && this.controllerViews.timeText != null) {
                this.controllerViews.timeText.setText(this.videoSource.key);
            }
            if (mediaPlayer != null) {
                mediaPlayer.release(false);
            }
            // selectedIndex is clamped to the segment count, for example 2 becomes 1 with two
            // segments, and currentResolution is set equal so no switching overlay appears.
            if (videoSource.segments == null) {
                selectedIndex = 0;
                currentResolution = selectedIndex;
            } else {
                if (selectedIndex >= videoSource.segments.size()) {
                    selectedIndex = videoSource.segments.size() - 1;
                }
                currentResolution = selectedIndex;
            }
            applyResolution(selectedIndex);
        }

    }

    /**
     * Subclasses may supply another layout containing the same view ids.
     */
    protected int getLayoutId() {
        return R.layout.video_controller;
    }

    public boolean isPortrait() {
        return isPortrait;
    }

    /**
     * Replaces the state with the end overlay only when the current state reports playing or force
     * is set; callers rebind the view themselves.
     */
    @Override
    public boolean requestStateChange(boolean force) {
        if (!controlState.isPlaying() && !force) {
            return false;
        }
        controlState = stateFactory.createPlaybackEndOverlay(this);
        return true;
    }

    /**
     * Estimates each segment's remaining data as size times the unplayed fraction: size 100000000
     * with position 30000 of 120000 ms gives 75000000; without a positive position and duration
     * the full size is used. It requires a player and a selectedIndex within range.
     */
    public void prepareBitrateStates() {
        if (videoSource != null && videoSource.segments != null && videoSource.segments.size() > selectedIndex) {
            long[] ratio = new long[videoSource.segments.size()];
            for (int i = 0; i < videoSource.segments.size(); i++) {
                ratio[i] = videoSource.segments.get(i).size;
                long position = mediaPlayer.getCurrentPosition();
                long duration = mediaPlayer.getDuration();

                if (position > 0 && duration > 0) {
                    double percent = 1.0 - (position * 1.0 / duration);
                    ratio[i] = (long) (videoSource.segments.get(i).size * percent);
                }
            }

            controlState = stateFactory.createControllerWithTimes(this, this.getContext(), ratio);
        }

    }

    /**
     * This and the following switch methods only replace controlState; the new state appears once
     * updateViewByState runs.
     */
    public void switchStateToLocal() {
        controlState = stateFactory.createPlaceholderLayer(this);
    }

    public void switchStateToStream() {
        controlState = stateFactory.createNetworkErrorOverlay(this);
    }

    @Override
    public void switchStatePlaying() {
        controlState = stateFactory.createController(this);
    }

    @Override
    public void finishSwitchHint() {
        String title = getResolutionName(selectedIndex);
        controlState = stateFactory.createSwitchingLayer(this, title);
    }

    /**
     * The conditional variants replace the state only while the current one reports itself paused.
     */
    @Override
    public void switchStateIfPlayingNext() {
        if (controlState.isPaused()) {
            controlState = stateFactory.createMobileNetworkOverlay(this);
        }
    }

    @Override
    public void switchStateToNext() {
        controlState = stateFactory.createPauseOverlay(this);
    }

    @Override
    public void playNext(String name) {
        controlState = stateFactory.createTipOverlay(this, name);
    }

    @Override
    public void switchStateIfPlayingSource() {
        if (controlState.isPaused()) {
            String title = this.getResolutionName(selectedIndex);
            controlState = stateFactory.createSwitchingHintLayer(this, title);
        }
    }

    @Override
    public void switchStateIfPlaying(int index) {
        if (controlState.isPaused()) {
            controlState = stateFactory.createControllerWithIndex(this, index);
        }
    }

    @Override
    public void switchStateByIndex(int index) {
        controlState = stateFactory.createSeekOverlay(this, index);
    }

    public void finishSwitching() {
        String title = this.getResolutionName(selectedIndex);
        controlState = stateFactory.createSwitchModeOverlay(this, title);
    }

    @Override
    public void switchStateByTitle(String title) {
        if (controlState.isPaused()) {
            controlState = stateFactory.createControllerWithTag(this, title);
        }
    }

    /**
     * Any value other than VISIBLE hides the spinner.
     */
    @Override
    public void setCoverProgressVisible(int visible) {
        if (visible == View.VISIBLE) {
            showCoverProgress();
        } else {
            hideCoverProgress();
        }
    }

    /**
     * The drawable must be an AnimationDrawable since it is cast directly; after 300 ms
     * ButtonUpdater sets the static icon from whether the player is actually playing, not from the
     * argument.
     */
    private void animatePlayButton(boolean isPlaying) {
        if (buttonAnimating) {
            return;
        }
        buttonAnimating = true;
        this.playButton.setImageResource(isPlaying ? R.drawable.video_play_to_pause : R.drawable.video_pause_to_play);
        AnimationDrawable drawable = (AnimationDrawable) this.playButton.getDrawable();
        drawable.start();
        Runnable runnable = new ButtonUpdater(this);
        this.playButton.postDelayed(runnable, 300L);
    }

    private void updateProgress() {
        if (dragging || mediaPlayer == null) {
            return;
        }
        long position = mediaPlayer.getCurrentPosition();
        long duration = mediaPlayer.getDuration();
        lastPosition = position;
        // Example: position 45000 of 180000 ms gives progress 250; buffer percentage 0 to 100 is
        // scaled by 10 to the same 0 to 1000 range.
        int newProgress = (int) (1000L * position / duration);
        seekBar.setProgress(newProgress);
        if (!isLocalSource) {
            seekBar.setSecondaryProgress(mediaPlayer.getBufferPercentage() * 10);
        }
        positionText.setText(TimeFormatter.formatTime(position));
        // The position is stored in the source through setDuration when it changes and reported
        // through onProgress, so playStateListener must be set once a source is playing.
        if (videoSource != null && position >= 0 && videoSource.getDuration() != position) {
            videoSource.setDuration(position);
            playStateListener.onProgress(position, duration);
        }

        // Under 20 s left, for example 15000 ms remaining of 180000, onNearEnd runs and event 8 is
        // skipped for this tick.
        if (duration > 0 && position > 0 && duration - position < 20000) {
            onNearEnd();
            return;
        }

        if (controlState.handleEvent(8, this)) {
            updateViewByState();
        }
    }

    /**
     * Shown only when asked and the source has at least one segment.
     */
    private void setResolutionVisible(boolean visible) {
        if (visible && videoSource != null && videoSource.segments != null) {
            if (videoSource.segments.size() > 0) {
                resolutionButton.setVisibility(View.VISIBLE);
                return;
            }
        }

        resolutionButton.setVisibility(GONE);
    }

    /**
     * Inverted: passing true hides the button, so it is gone in full screen.
     */
    private void setOrientationVisible(boolean visible) {
        orientationButton.setVisibility(visible ? GONE : VISIBLE);
    }

    /**
     * With no network and a URL set, the network error overlay is used; otherwise the placeholder
     * layer. videoSource must be non-null here, and the spinner is hidden afterwards.
     */
    private void switchStateOnError() {
        if (uiHandler == null)
            return;
        if (!Connectivity.isNetworkAvailable() && !TextUtils.isEmpty(this.videoSource.url)) {
            this.switchStateToStream();
        } else {
            this.switchStateToLocal();
        }
        uiHandler.removeMessages(1);
        updateViewByState();
        if (controllerViews.playButton != null) {
            controllerViews.playButton.setVisibility(INVISIBLE);
        }
    }

    /**
     * Returns null when the id is absent; the unchecked cast means a wrong target type fails only
     * where the result is used.
     */
    protected <T extends View> T findViewAndBind(View root, int id) {
        View view = root.findViewById(id);
        if (view != null) {
            view.setOnClickListener(this);
        }

        return (T) view;
    }

    /**
     * The height is measured before the layout changes; full screen uses the shorter screen side,
     * for example 1080 on a 1920 by 1080 display, and the sources button appears only in full
     * screen.
     */
    private void setScreenOrientation(boolean fullScreen) {
        Context context = this.getContext();
        if (fullScreen) {
            anchorHeight = this.getMeasuredHeight();
        }

        Activity activity = (Activity) context;
        if (activity instanceof AppCompatActivity) {
            android.support.v7.app.ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                if (fullScreen)
                    actionBar.hide();
                else
                    actionBar.show();
            }
        }
        TimeFormatter.setFullScreen(activity, fullScreen);
        ViewGroup.LayoutParams layoutParams = anchorView.getLayoutParams();
        if (!fullScreen) {
            layoutParams.height = anchorHeight;
        } else {
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            int screenHeight = getResources().getDisplayMetrics().heightPixels;
            layoutParams.height = screenWidth >= screenHeight ? screenHeight : screenWidth;
            Logger.log("VideoController", "screen height: " + layoutParams.height);
        }
        anchorView.setLayoutParams(layoutParams);
        setResolutionVisible(fullScreen);
        setOrientationVisible(fullScreen);
        sourceButton.setVisibility(fullScreen ? VISIBLE : GONE);
    }

    /**
     * Overridable spinner factory, called lazily by addLoadingView.
     */
    protected View createLoadingView() {
        ProgressBar progressBar = new ProgressBar(this.getContext(), null, android.R.attr.progressBarStyleLarge);
        progressBar.setIndeterminateDrawable(this.getContext().getResources().getDrawable(R.drawable.video_progressbar_loading));
        return progressBar;
    }

    public void setPlayStateListener(PlayStateListener listener) {
        this.playStateListener = listener;
    }

    /**
     * Allowing mobile data also retries playback immediately.
     */
    @Override
    public void setAllowUseMobileNetwork(boolean use) {
        NetworkManager.getInstance().setAllowUseMobileNetwork(use);
        if (use) {
            this.onRetry();
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void seekTo(long newPos) {
        if (mediaPlayer == null)
            return;
        long duration = mediaPlayer.getDuration();
        // very short or unknown durations are not used as an upper bound
        newPos = Math.min(duration <= 1000 ? newPos : duration, newPos);
        // The previous resume point is kept so onSeekTo receives both old and new positions.
        long oldPos = this.lastPosition;
        this.lastPosition = newPos;
        this.mediaPlayer.seekTo(newPos);
        this.onSeekTo((int) oldPos, (int) lastPosition);
    }

    /**
     * Moves only the seek bar and label after clamping to 0 through the duration, for example
     * 50000 of 200000 ms gives progress 250; the player is not sought.
     */
    public void setSeekPosition(long position) {
        if (mediaPlayer == null)
            return;
        if (position < 0) {
            position = 0;
        }
        long duration = mediaPlayer.getDuration();
        position = Math.min(position, duration);
        int newProgress = (int) (seekBar.getMax() * position / duration);
        seekBar.setProgress(newProgress);
        if (positionText != null) {
            positionText.setText(TimeFormatter.formatTime(position));
        }
    }

    public long getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0L;
    }

    public int getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    public double getNetSpeed() {
        return mediaPlayer != null ? mediaPlayer.getNetSpeed() : 0.0D;
    }

    /**
     * Receives milliseconds between handing over the URI and first rendered frame.
     */
    protected void onPositionUpdate(long duration) {
    }

    protected boolean shouldShowLandscapePopup(Context context) {
        return false;
    }

    /**
     * Ending a drag restarts the progress tick after one second, but only while the controls are
     * showing.
     */
    public void setDragging(boolean dragging) {
        this.dragging = dragging;
        if (!this.dragging && controllerVisible) {
            uiHandler.removeMessages(2);
            uiHandler.sendEmptyMessageDelayed(2, 1000L);
        }

    }

    public boolean hasDuration() {
        return mediaPlayer != null && mediaPlayer.getDuration() > 0L;
    }

    /**
     * Repeated reports of the same resolution index are ignored; without a player the switch
     * completes at once.
     */
    @Override
    public void onResolutionChanged(int width, int height) {
        if (mediaPlayer != null) {
            int newResolution = mediaPlayer.getResolution();
            if (newResolution == currentResolution) {
                return;
            }

            currentResolution = newResolution;
        }
        onResolutionUpdated();
    }

    /**
     * Shows the switch-finished overlay and schedules a hide; one second later the controls hide
     * if the state accepts event 5.
     */
    private void onResolutionUpdated() {
        this.finishSwitching();
        this.scheduleAutoHide();
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (uiHandler != null && controlState.handleEvent(5, VideoController.this)) {
                    hideController();
                }

            }
        }, 1000L);
    }

    /**
     * Clamps the index into the segment range, for example 5 becomes 2 with three segments and -1
     * becomes 0, marks that segment selected and labels the button with the clamped index.
     */
    private void applyResolution(int newIndex) {
        if (videoSource != null) {
            if (videoSource.segments != null && !videoSource.segments.isEmpty()) {
                if (newIndex >= videoSource.segments.size()) {
                    newIndex = videoSource.segments.size() - 1;
                } else if (newIndex < 0) {
                    newIndex = 0;
                }

                videoSource.setSelectedSegment(videoSource.segments.get(newIndex));
            }

        }

        if (resolutionButton != null) {
            resolutionButton.setText(getResolutionName(newIndex));
        }

        if (mediaPlayer != null && resolutionPopup != null) {
            resolutionPopup.setSelectedIndex(newIndex);
        }
    }

    /**
     * Shows the switching overlay at once, cancelling any pending hide so it stays visible.
     */
    private void onSourceReselected() {
        if (uiHandler == null)
            return;
        String title = this.getResolutionName(selectedIndex);
        controlState = stateFactory.createSwitchingLayer(this, title);
        uiHandler.removeMessages(1);
        this.updateViewByState();
    }

    /**
     * The check runs as a posted task on the main looper; a free-flow source plays on with a
     * prompt, while otherwise playback pauses and remaining segment sizes are shown.
     */
    @Override
    public void checkMobileNetworkPlay() {
        if (uiHandler == null)
            return;
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isFreeFlowPlayback()) {
                    onNetworkPrompt("免流量播放");
                    setAllowUseMobileNetwork(true);
                } else {
                    pauseNotByUser();
                    if (controllerViews.playButton != null) {
                        controllerViews.playButton.setVisibility(View.INVISIBLE);
                    }
                    prepareBitrateStates();
                    cancelAutoHide();
                }

            }
        });
    }

    /**
     * Default false, so mobile playback always goes to the pause-and-sizes path.
     */
    protected boolean isFreeFlowPlayback() {
        return false;
    }

    /**
     * Hook receiving the old and new resume points as int milliseconds.
     */
    public void onSeekTo(int oldPosition, int newPosition) {
    }

    /**
     * Subclasses supply the factory here; it is called from initViews during construction, before
     * any subclass field initializers have run.
     */
    protected ControllerFactory createStateFactory() {
        return null;
    }

    /**
     * Hook applied only to the completion cover; the default returns the frame unchanged.
     */
    protected Bitmap processCover(Bitmap bmp) {
        return bmp;
    }

    /**
     * Affects only states created afterwards; the current controlState stays.
     */
    public void setStateFactory(@NonNull ControllerFactory factory) {
        this.stateFactory = factory;
    }

    public VideoSource getVideoSource() {
        return videoSource;
    }

    /**
     * Creates the spinner on first use.
     */
    public void showCoverProgress() {
        if (controllerViews.playButton == null)
            addLoadingView();
        if (controllerViews.playButton.getVisibility() != VISIBLE)
            controllerViews.playButton.setVisibility(VISIBLE);
    }

    public void hideCoverProgress() {
        if (controllerViews.playButton == null)
            addLoadingView();
        controllerViews.playButton.setVisibility(INVISIBLE);
    }

    public void setTitle(String title) {
        if (controllerViews.timeText != null) {
            controllerViews.timeText.setText(title);
        }
    }

    /**
     * Acts only while paused; after 5 s, if the bound nextButton is still visible, the state falls
     * back and a hide is scheduled, so the bound state must have set controllerViews.nextButton.
     */
    public void showResolutionPicker(final int index) {
        if (controlState.isPaused()) {
            this.cancelAutoHide();
            switchStateIfPlaying(index);
            this.updateViewByState();
            this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (controllerViews.nextButton.getVisibility() == View.VISIBLE) {
                        requestStateChange(false);
                        updateViewByState();
                        scheduleHideIfPlaying();
                    }

                }
            }, 5000L);
        }
    }

    /**
     * Acts only while paused, showing the state built for the given title.
     */
    public void switchStateBySource(String title) {
        if (controlState.isPaused()) {
            this.cancelAutoHide();
            switchStateByTitle(title);
            this.updateViewByState();
        }
    }

    //虚函数
    protected void onNearEnd() {
    }

    /**
     * Receives the buffering stall length in milliseconds.
     */
    protected void onBufferingEnd(long bufferingDuration) {
    }

    protected void onNetworkPrompt(String message) {
    }

    public void onControllerShown() {
    }

    protected void onResolutionHint(int selectedIndex) {
    }

    protected void onResolutionLowRequested() {
    }

    protected void onResolutionHighRequested() {
    }

    protected void onLandscapeRequested() {
    }

    /**
     * Deliberately empty so the framework's configuration callback changes nothing;
     * handleConfigurationChange does the work.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfiguration) {
    }

    protected void onBackRequested() {
    }

    protected void onSourceRequested() {
    }

    protected void onShareRequested() {
    }

    protected void onMoreRequested() {
    }

    protected void onPlayRequested() {
    }

    protected void onPauseRequested() {
    }

    /**
     * If the state consumes event 8 the view is rebound; otherwise a tap hides shown controls or,
     * when hidden, calls scheduleAutoHide, which shows them only while the state reports
     * isLoading.
     */
    public void onTouchAction(@NonNull MotionEvent touchEvent) {
        if (this.controlState.handleEvent(8, this)) {
            this.updateViewByState();
        } else {
            if (this.isControllerShown()) {
                this.hideController();
            } else {
                this.scheduleAutoHide();
            }
        }

    }

    /**
     * Holds the controller weakly, so a pending post does not keep a discarded controller
     * reachable.
     */
    private static class ButtonUpdater implements Runnable {
        private WeakReference<VideoController> controllerRef;

        ButtonUpdater(VideoController controller) {
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void run() {
            VideoController controller = controllerRef.get();
            if (controller == null) {
                return;
            }

            if (controller.mediaPlayer != null && controller.mediaPlayer.isPlaying()) {
                controller.playButton.setImageResource(R.drawable.video_player_btn_pause_00);
            } else {
                controller.playButton.setImageResource(R.drawable.video_player_btn_play_00);
            }

            controller.buttonAnimating = false;
        }
    }
}
