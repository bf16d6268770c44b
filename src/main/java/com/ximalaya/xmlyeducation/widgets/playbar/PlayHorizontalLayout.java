/*
 * Shows a compact now-playing bar that mirrors the shared XmPlayerManager. Each instance waits for
 * its first global layout, builds its PlayBarViews holder and registers itself in a static
 * weak-reference set. On the next main-thread turn it syncs with the player and registers a status
 * listener. The static playBarShown flag and activeLayouts set are shared by all instances, so
 * closing one bar hides every other live bar. Player callbacks update title, cover, progress and
 * the play button, and the close button slides in on pause and out on play.
 */
package com.ximalaya.xmlyeducation.widgets.playbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.TimeFormatUtils;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.service.record.MainAudioService;
import com.ximalaya.xmlyeducation.service.record.PlayRecordBinderMaster;
import com.ximalaya.xmlyeducation.widgets.PlayBtnView;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class PlayHorizontalLayout extends RelativeLayout implements View.OnClickListener {

    /**
     * Holds weak references, so a registered bar can still be garbage-collected. Entries are added
     * after the first layout and on reattach, and removed on detach.
     */
    private static Set<WeakReference<PlayHorizontalLayout>> activeLayouts = new HashSet<>();
    /**
     * Shared by every bar: whether a current track should keep the bars visible even while nothing
     * is playing.
     */
    private static boolean playBarShown = false;
    /**
     * Created in setupBarViews on the first layout; player callbacks and click handling
     * dereference it, so they assume that layout has already happened.
     */
    PlayBarViews barViews = null;
    /**
     * Kept as the set key so that remove in onDetachedFromWindow finds the very reference that was
     * added, since WeakReference compares by identity.
     */
    WeakReference<PlayHorizontalLayout> selfRef = null;

    public PlayHorizontalLayout(Context context) {
        super(context);
        init();
    }

    public PlayHorizontalLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlayHorizontalLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public boolean getPlayBarGlobalShow(){
        return playBarShown;
    }

    /**
     * Clears playBarShown and sets every live registered bar to GONE, skipping cleared references;
     * each bar's inner play bar is reset to visible for the next time it shows. With force true,
     * or with no registered bars, it returns without changing anything.
     */
    public void hideAllLayouts(boolean force){
        if(activeLayouts==null || activeLayouts.size()==0){
            return;
        }
        if(force){
            return ;
        }
        playBarShown = false;
        for(WeakReference<PlayHorizontalLayout> each:activeLayouts){
            PlayHorizontalLayout tempLayout = each.get();
            if(tempLayout==null){
                continue;
            }
            tempLayout.setVisibility(View.GONE);
            if(tempLayout.barViews!=null){
                tempLayout.barViews.showPlayBar();
            }

        }

    }

    /**
     * The bar stays INVISIBLE until syncPlayerStatus chooses between VISIBLE and GONE.
     */
    public void init() {
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        setVisibility(INVISIBLE);
    }

    /**
     * Runs only once, because setupBarViews unregisters it. The sync is posted rather than run
     * inline, so it happens after the current layout pass.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            setupBarViews();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    syncPlayerStatus();
                }
            });
        }
    };

    private void setupBarViews() {
        selfRef = new WeakReference<>(this);
        activeLayouts.add(selfRef);
        barViews = new PlayBarViews();
        barViews.setPlayButtonListener(this);
        setOnClickListener(this);
        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    /**
     * If the player has a current sound, it shows the inner play bar, binds the track and sets
     * playBarShown. With startPlay true, playback starts 500 ms later and the close button slides
     * out. It returns false, changing nothing, when there is no current sound.
     */
    private boolean restoreCurrentSound(boolean startPlay) {
        Track track = (Track) playerManager.getCurrSound(false);
        if (track != null) {
            barViews.setPlayBarVisibility(View.VISIBLE);
            bindTrack(track);
            playBarShown = true;
            if (startPlay) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playerManager.play();
                        barViews.animateCloseOut();
                    }
                }, 500);
            }
            return true;
        }
        return false;
    }

    /**
     * Statuses 0–3, 5, 6, 8 and 9 restore the current track; any other status hides the bar. In
     * the restore branch a playing player shows the bar with the close button hidden, and a
     * non-playing one shows it only if playBarShown is still set. The listener is added on every
     * call and removed again in onDetachedFromWindow.
     */
    public void syncPlayerStatus() {
        playerManager = XmPlayerManager.getInstance(MainApplication.getInstance());
        playerManager.addPlayerStatusListener(playerStatusListener);
        switch (playerManager.getPlayerStatus()) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
            case 8:
            case 9:
                if (!restoreCurrentSound(false)) {
                    playBarShown = false;
                }
                if (playerManager.isPlaying()) {
                    setVisibility(View.VISIBLE);
                    barViews.applyLayoutState(true);
                } else {
                    barViews.applyLayoutState(false);
                    if(playBarShown==false){
                        setVisibility(View.GONE);
                    }else{
                        setVisibility(View.VISIBLE);
                    }
                }
                break;
            default:
                playBarShown = false;
                setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // selfRef stays null until the first layout; before then the layout listener handles
        // registration and sync.
        if (selfRef != null) {
            activeLayouts.add(selfRef);
            syncPlayerStatus();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (selfRef != null) {
            activeLayouts.remove(selfRef);
        }
        // The status listener is removed on every detach; onAttachedToWindow adds it back through
        // syncPlayerStatus.
        XmPlayerManager.getInstance(MainApplication.getInstance())
                .removePlayerStatusListener(playerStatusListener);
    }

    IXmPlayerStatusListener playerStatusListener = new IXmPlayerStatusListener() {
        @Override
        public void onPlayStart() {
            // Starting playback slides the close button out, shows the inner bar and makes this
            // bar and the shared flag visible.
            barViews.animateCloseOut();
            barViews.showPlayBar();
            playBarShown = true;
            setVisibility(View.VISIBLE);
        }

        @Override
        public void onPlayPause() {
            barViews.animateCloseIn();
        }

        @Override
        public void onPlayStop() {
            // Hides only this bar; other bars react through their own listeners.
            playBarShown = false;
            setVisibility(View.GONE);
            barViews.showPlayBar();
        }

        @Override
        public void onSoundPlayComplete() {
            // Progress is set to 100 so the button shows complete even if the last progress event
            // fell short of the end.
            barViews.setProgress(100);
            barViews.animateCloseIn();
            if (TextUtils.isEmpty(barViews.getDesc())) {
                return;
            }
        }

        @Override
        public void onSoundPrepared() {


        }

        @Override
        public void onSoundSwitch(PlayableModel lastModel, PlayableModel nextModel) {
            // The bar is shown even when nextModel is null; only the binding is skipped. A
            // non-null model is cast to Track.
            setVisibility(View.VISIBLE);
            playBarShown = true;
            if (nextModel == null) {
                return;
            }
            bindTrack((Track) nextModel);
        }

        @Override
        public void onBufferingStart() {
            barViews.playButton.setLoading(true);
        }

        @Override
        public void onBufferingStop() {
            barViews.playButton.setLoading(false);

        }

        @Override
        public void onBufferProgress(int percent) {

        }

        @Override
        public void onPlayProgress(int currPos, int duration) {
            updateProgress(currPos, duration);
        }

        @Override
        public boolean onError(XmPlayerException e) {
            // Clears the loading state and switches to the paused look with the close button slid
            // in.
            barViews.playButton.setLoading(false);
            barViews.animateCloseIn();
            return false;
        }
    };

    XmPlayerManager playerManager;

    /**
     * For lesson tracks with an album, the album title and album cover replace the track cover;
     * book tracks get a fixed label. The description is the duration, four spaces, then that text.
     * The duration is in seconds, so it is multiplied by 1000 to match getLastPlayedMills; a
     * 300-second track with 150000 ms played shows 50.
     */
    public void bindTrack(Track track) {
        String coverUrl = track.getCoverUrlSmall();
        barViews.setTitle(track.getTrackTitle());
        String durationStr = TimeFormatUtils.formatDuration(track.getDuration(), TimeUnit.SECONDS);
        String desc = "";
        if ("lesson".equals(track.getKind())) {
            if (track.getAlbum() != null) {
                desc = track.getAlbum().getAlbumTitle();
                coverUrl = track.getAlbum().getCoverUrlSmall();
            }
        } else if ("book".equals(track.getKind())) {
            desc = "讲书馆";
        }
        barViews.loadCover(coverUrl);
        barViews.setDesc(new StringBuilder().append(durationStr)
                .append("    ").append(TextUtils.isEmpty(desc) ? "" : desc)
                .toString());
        updateProgress(track.getLastPlayedMills(), track.getDuration() * 1000);
    }

    /**
     * Multiplying by 1.0 first does the sum in double, so currPos * 100 cannot overflow int: 90000
     * ms of 180000 ms gives 50.
     */
    private void updateProgress(int currPos, int duration) {
        barViews.setProgress((int) (1.0 * currPos * 100 / duration));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.vol_player:
                // When the button reports status 2, a click starts playback and slides the close
                // button out; any other status pauses and slides it in.
                if (barViews.playButton.getPlayStatus() == 2) {
                    playerManager.play();
                    barViews.animateCloseOut();
                } else {
                    playerManager.pause();
                    barViews.animateCloseIn();
                }
                break;
            case R.id.vol_player_horizontal_layout:
                // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("bily://audio_detail"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MainApplication.getInstance().startActivity(intent);
                break;
            case R.id.tv_icon_close:
                // Stops the player, hides every registered bar, and resets MainAudioService and,
                // when the playrecord service is registered, the play record.
                playerManager.stop();
                playBarShown = false;
                barViews.showPlayBar();
                hideAllLayouts(false);
                MainAudioService.getInstance().resetPlay();
                PlayRecordBinderMaster playRecordManager = (PlayRecordBinderMaster) MainApplication.getInstance().getService("playrecord");
                if(playRecordManager!=null){
                    playRecordManager.resetPlayRecord();
                }

                setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Public form of the close-button branch of onClick; through hideAllLayouts(false) it also
     * hides every other live bar.
     */
    public void closePlayBar(){
        playerManager.stop();
        playBarShown = false;
        barViews.showPlayBar();
        hideAllLayouts(false);
        MainAudioService.getInstance().resetPlay();
        PlayRecordBinderMaster playRecordManager = (PlayRecordBinderMaster) MainApplication.getInstance().getService("playrecord");
        if(playRecordManager!=null){
            playRecordManager.resetPlayRecord();
        }

        setVisibility(View.GONE);
    }

    /**
     * The field initialisers look up children of the outer layout, so this holder is only built in
     * setupBarViews, once those children exist.
     */
    class PlayBarViews {

        private PlayBtnView playButton = (PlayBtnView) findViewById(R.id.vol_player);
        private TextView titleView = (TextView) findViewById(R.id.vol_title);
        private TextView descView = (TextView) findViewById(R.id.vol_desc);
        private ImageView coverView = (ImageView) findViewById(R.id.vol_cover);
        private View playingWrap = findViewById(R.id.vol_playingWrap);
        private View playBar = findViewById(R.id.vol_playBar);
        private View contentLayout = findViewById(R.id.layout_content);

        private View closeButton = findViewById(R.id.tv_icon_close);

        PlayBarViews() {
            closeButton.setOnClickListener(PlayHorizontalLayout.this);
        }

        /**
         * Any value other than VISIBLE maps to GONE, so INVISIBLE is never applied to the inner
         * bar.
         */
        void setPlayBarVisibility(int visibility) {
            if (visibility == View.VISIBLE) {
                playBar.setVisibility(View.VISIBLE);
            } else {
                playBar.setVisibility(View.GONE);
            }

        }

        void showPlayBar() {
            setPlayBarVisibility(View.VISIBLE);
        }

        void setTitle(String title) {
            titleView.setText(title);
        }

        void setDesc(String desc) {
            descView.setText(desc);
        }

        String getDesc() {
            return descView.getText().toString();
        }

        void loadCover(String url) {
            // The placeholder colour shows in coverView until the image arrives.
            Glide.with(getContext()).load(url).apply(RequestOptions.placeholderOf(R.color.color_e8e8e8)).into(coverView);
        }

        void setPlayButtonListener(OnClickListener listener) {
            playButton.setOnClickListener(listener);
        }

        void setProgress(int progress) {
            playButton.setProgress(progress);
        }

        /**
         * Skipped when the close button is already hidden, so repeated play events don't restart
         * the slide. Otherwise the content slides left by the button's width while the button
         * fades out, both over 500 ms, and the button ends INVISIBLE. The play button switches to
         * its playing look only when the animation runs.
         */
        void animateCloseOut() {
            if (closeButton.getVisibility() != View.VISIBLE) {
                return;
            }
            ObjectAnimator contentAnimation = ObjectAnimator.ofFloat(contentLayout,
                    "translationX", 0, -closeButton.getWidth());
            ObjectAnimator closeAnimation = ObjectAnimator.ofFloat(closeButton,
                    "alpha", 1, 0);
            AnimatorSet mAnimaSet = new AnimatorSet();
            mAnimaSet.play(contentAnimation).with(closeAnimation);
            mAnimaSet.setDuration(500);
            mAnimaSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    closeButton.setVisibility(View.INVISIBLE);
                }
            });
            mAnimaSet.start();
            playButton.play();
        }

        /**
         * Always switches the play button to paused first. The animation is skipped when the close
         * button is already visible and the button reports status 2; otherwise the content slides
         * from minus the button width back to 0 while the button fades in.
         */
        void animateCloseIn() {
            playButton.pause();
            if (closeButton.getVisibility() == View.VISIBLE && playButton.getPlayStatus() == 2) {
                return;
            }
            closeButton.setVisibility(View.VISIBLE);

            ObjectAnimator contentAnimation = ObjectAnimator.ofFloat(contentLayout,
                    "translationX", -closeButton.getWidth(), 0);
            ObjectAnimator closeAnimation = ObjectAnimator.ofFloat(closeButton,
                    "alpha", 0, 1);
            AnimatorSet mAnimaSet = new AnimatorSet();
            mAnimaSet.play(contentAnimation).with(closeAnimation);
            mAnimaSet.setDuration(500);
            mAnimaSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    closeButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    closeButton.setVisibility(View.VISIBLE);
                }

            });
            mAnimaSet.start();
        }

        /**
         * Sets the final state without animation for syncPlayerStatus: playing removes the close
         * button with GONE, and anything else shows it.
         */
        void applyLayoutState(boolean isPlaying) {
            if (isPlaying) {
                closeButton.setVisibility(View.GONE);
                playButton.play();
            } else {
                closeButton.setVisibility(View.VISIBLE);
                playButton.pause();
            }

        }

    }


}
