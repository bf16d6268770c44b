/*
 * Runs an audio player page for a track whose type the intent gives or, failing that, the player's
 * current sound decides. parseIntent turns that into ids and a configured LessonPlayRepository,
 * which back an AudioPlayPresenter. The presenter calls back through the view methods (showLesson,
 * showBook, showLessonList, showDownloadState and the player events such as onPlayStart,
 * onBufferingStart and onSoundSwitch). The activity also reads XmPlayerManager directly to keep
 * the play buttons, seek bar, indicator and drag lock in step. For type 1000 each resume requests
 * the course detail, which sets a static trial flag that gates track changes and drives an
 * animated purchase bar. dispatchTouchEvent routes a downward drag made while the app bar is
 * expanded to SwipeBackHelper.
 */
package com.ximalaya.xmlyeducation.pages.audioplay;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.ting.android.xmlyeducation.basiccore.BaseApplication;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.AndroidUtils;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.HtmlUtils;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseNoToolbarLoaderActivity;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.app.ServiceKeys;
import com.ximalaya.xmlyeducation.bean.IContentBean;
import com.ximalaya.xmlyeducation.bean.book.BookBean;
import com.ximalaya.xmlyeducation.bean.course.CourseBean;
import com.ximalaya.xmlyeducation.bean.course.coursedetail.CourseDetailBean;
import com.ximalaya.xmlyeducation.bean.lessson.LessonBean;
import com.ximalaya.xmlyeducation.bean.lessson.lessondetail.LessonDetailDataBean;
import com.ximalaya.xmlyeducation.bean.usercommon.ResourceType;
import com.ximalaya.xmlyeducation.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.network.cache.wrapper.ResponseWrapper;
import com.ximalaya.xmlyeducation.pages.audioplay.viewmodel.DocumentWebviewViewModel;
import com.ximalaya.xmlyeducation.pages.common.BaseStatusFragment;
import com.ximalaya.xmlyeducation.pages.common.adapter.OnItemClickListener;
import com.ximalaya.xmlyeducation.pages.coursealbum.AppBarStateChangeListener;
import com.ximalaya.xmlyeducation.pages.coursealbum.PayCallbackRegistry;
import com.ximalaya.xmlyeducation.pages.coursealbum.pay.callback.SecondPayCallback;
import com.ximalaya.xmlyeducation.pages.usercomment.UserCommentManagementFragment;
import com.ximalaya.xmlyeducation.pages.usercomment.helper.CommentReplyHelper;
import com.ximalaya.xmlyeducation.service.download.DownloadRecordManager;
import com.ximalaya.xmlyeducation.service.record.MainAudioService;
import com.ximalaya.xmlyeducation.storage.download.DownloadRecord;
import com.ximalaya.xmlyeducation.utils.ActivityTranslucentHelper;
import com.ximalaya.xmlyeducation.utils.PlayerUtils;
import com.ximalaya.xmlyeducation.utils.StatusBarUtils;
import com.ximalaya.xmlyeducation.utils.TimeFormatUtils;
import com.ximalaya.xmlyeducation.utils.DpUtils;
import com.ximalaya.xmlyeducation.views.DocumentAndCommentFragmentViewPager;
import com.ximalaya.xmlyeducation.views.SlidePopupWindow;
import com.ximalaya.xmlyeducation.widgets.ForbidableSeekBar;
import com.ximalaya.xmlyeducation.widgets.PlaylistPopupWindow;
import com.ximalaya.xmlyeducation.widgets.SwipeBackHelper;
import com.ximalaya.xmlyeducation.utils.ToastUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class AudioPlayActivity extends BaseNoToolbarLoaderActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, AudioPlayContract.AudioPlayView, SecondPayCallback, CommentReplyHelper.OnCommentEnabledListener {

    public final String simpleName = AudioPlayActivity.class.getSimpleName();
    /**
     * Computed once when the class is loaded, from the application instance, so MainApplication
     * must already exist by then; later window size changes do not update it.
     */
    public static final Point screenSize = com.ximalaya.ting.android.xmlyeducation.imagepicker.multi_image_selector.utils.ScreenUtils.getScreenSize(MainApplication.getInstance());
    /**
     * Right-hand limit for the progress indicator in pixels, the screen width minus 50 dp; if 50
     * dp maps to 150 px, a 1080 px wide screen gives 930.
     */
    public static final int indicatorMaxMargin = screenSize.x - AndroidUtils.dp2px(MainApplication.getInstance(), 50);
    public static final int fiftyDpPx = AndroidUtils.dp2px(BaseApplication.getInstance(), 50);
    /**
     * Stays -1 until parseIntent resolves it; later code compares it with 1000 and 1001 to pick
     * like resources, comment sources, ids and the cover size.
     */
    private int audioType = -1;
    /**
     * Read only in onStopTrackingTouch; it starts true and no code in this class assigns it again.
     */
    private boolean seekable = true;
    @Nullable
    private AppBarLayout appBarLayout;
    /**
     * Set true when a user drag ends, if seekable, and set back to false by the next progress
     * callback.
     */
    private boolean seeking = false;
    private XmPlayerManager playerManager = XmPlayerManager.getInstance(MainApplication.getInstance());
    private long courseId;
    private long dataId;
    private long bookId;
    private View contentLayout;
    public CourseBean courseBean;
    private PlaylistPopupWindow playListPopup;
    private View playContainer;

    private ForbidableSeekBar seekBar;
    private TextView elapsedTimeText;
    private TextView durationText;
    private TextView subTitleText;
    private TextView authorText;

    private ImageView playProgressIcon;
    private ImageView preIcon;
    private ImageView nextIcon;
    private ImageView playIcon;
    private ImageView likeIcon;
    private ImageView downloadIcon;
    private ImageView coverView;
    private TextView likeText;

    /**
     * Raw list of Track objects shown in the playlist popup; filled by showLessonList or lazily
     * from the player in showPlayList, and elements are cast to Track when used.
     */
    private List playList;
    private int playListCount;
    private int totalCount;
    private View arrowDownView;
    private View playlistView;
    private View likeView;
    private View downloadView;
    private View toTopView;
    private AudioPlayContract.AudioPlayPresenterApi presenter;
    private TextView downloadHint;
    private ImageView stepForwardIcon;
    private ImageView stepBackwardIcon;
    private ImageView liveLockIcon;

    private boolean liked;

    private String title;

    private View indicatorView;
    private View indicatorContainer;
    private View videoErrorView;
    private boolean trackSwitched = true;

    /**
     * Guards recordPlayPage so the play page is logged once per resume; onResume clears it.
     */
    private volatile boolean pageRecorded = false;

    private RelativeLayout playLayout;
    @Nullable
    private RotateAnimation rotateAnimation;

    @Nullable
    private DocumentAndCommentFragmentViewPager documentPager;
    private SwipeBackHelper touchHelper;

    private float downY;
    private float upY;

    /**
     * Direction of the latest MOVE or UP relative to the DOWN point, recomputed in
     * dispatchTouchEvent.
     */
    public boolean draggingDown;

    /**
     * Static, so every instance shares one value and it outlives this activity; only the course
     * detail response sets it, and it is checked before playlist, previous and next track changes.
     */
    public static boolean trialRestricted = false;

    private TextView titleText;

    private View innerContainer;

    /**
     * HTML placeholder sent to the document view model when a lesson or book has no content text.
     */
    String emptyContentHtml = "<p style=\"line-height:30px;margin:10px 0px;font-weight:900;color:#333333;font-size:17px;\" data-flag=\"subtitle\"></p><p style=\"line-height:30px;font-family:Helvetica, Arial, sans-serif;font-weight:normal;text-align:justify;color:#333333;font-size:16px;\" data-flag=\"subtitle\">\u6682\u65e0\u6587\u7a3f\u5185\u5bb9\u3002</p><span><br /></span>";

    /**
     * Looked up again from the pager on each app bar state change; null when pager page 1 is not
     * the comment management fragment.
     */
    UserCommentManagementFragment commentFragment = null;

    private SlidePopupWindow slidePopupWindow = null;

    @NonNull
    private DocumentWebviewViewModel getDocumentViewModel() {
        return ViewModelProviders.of(this).get(DocumentWebviewViewModel.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Translucency is applied before super.onCreate, and only on API 26.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            ActivityTranslucentHelper.makeTranslucent(this);
        }
        super.onCreate(savedInstanceState);
        // parseIntent also builds the presenter that the rest of onCreate uses; when it fails, no
        // layout is set and the page closes after a toast.
        if (!parseIntent()) {
            Toast.makeText(MainApplication.getInstance(), "参数错误，播放页打开失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContentView(R.layout.activity_audioplay);
        // Replaces the default enter transition; finish applies the matching exit animation.
        overridePendingTransition(R.anim.audio_show, 0);
        if (StatusBarUtils.isDarkStatusBarSupported(getWindow())) {
            StatusBarUtils.setStatusBarColor(this, this.getResources().getColor(R.color.color_FFFFFFFF));
        }

        indicatorView = findViewById(R.id.layout_indicator);
        indicatorContainer = findViewById(R.id.layout_indicator_container);
        contentLayout = findViewById(R.id.layout_content);
        seekBar = (ForbidableSeekBar) findViewById(R.id.seekbar);
        coverView = (ImageView) findViewById(R.id.cover);
        elapsedTimeText = (TextView) findViewById(R.id.tv_elapsed_time);
        durationText = (TextView) findViewById(R.id.tv_duration);
        subTitleText = (TextView) findViewById(R.id.tv_sub_title);
        titleText = (TextView) findViewById(com.ximalaya.ting.android.xmplaysdk.video.R.id.tv_title);
        authorText = (TextView) findViewById(R.id.tv_author);
        playContainer = findViewById(R.id.playContainer);
        preIcon = (ImageView) findViewById(R.id.tv_pre);
        nextIcon = (ImageView) findViewById(R.id.tv_next);
        playIcon = (ImageView) findViewById(R.id.tv_play);
        playProgressIcon = (ImageView) findViewById(R.id.tv_play_progress);
        playLayout = (RelativeLayout) findViewById(R.id.layout_play);
        downloadIcon = (ImageView) findViewById(R.id.tv_download);
        likeIcon = (ImageView) findViewById(R.id.tv_ic_like);
        likeText = (TextView) findViewById(R.id.tv_like_text);
        arrowDownView = findViewById(R.id.tv_ic_arrow_down);
        stepForwardIcon = (ImageView) findViewById(R.id.tv_ic_step_forward);
        stepBackwardIcon = (ImageView) findViewById(R.id.tv_ic_step_backward);
        liveLockIcon = (ImageView) findViewById(R.id.live_lock);
        playlistView = findViewById(R.id.layout_playlist);
        likeView = findViewById(R.id.layout_like);
        downloadView = findViewById(R.id.layout_download);
        toTopView = findViewById(R.id.to_top);
        downloadHint = (TextView) findViewById(R.id.tv_download_hint);
        innerContainer = findViewById(R.id.inner_container);

        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);

        documentPager = ((DocumentAndCommentFragmentViewPager) findViewById(R.id.documentAndCommentFragmentViewPager));

        toTopView.setOnClickListener(this);
        arrowDownView.setOnClickListener(this);
        playlistView.setOnClickListener(this);
        likeView.setOnClickListener(this);
        downloadView.setOnClickListener(this);
        stepForwardIcon.setOnClickListener(this);
        stepBackwardIcon.setOnClickListener(this);
        coverView.setOnClickListener(this);
        indicatorView.setOnClickListener(this);
        playLayout.setOnClickListener(this);

        // setupControls reaches audioType through updateLikeState, so it depends on parseIntent
        // having already set the type.
        setupControls();

        seekBar.setOnSeekBarChangeListener(this);
        // Initial sync from the player (play icon, previous/next buttons, progress and seek
        // availability) before any presenter callback arrives.
        syncPlayerState();

        // Only the concrete presenter exposes the content listener; each content change goes to
        // recordPlayPage, which logs only the first one per resume.
        if (presenter instanceof AudioPlayPresenter) {
            ((AudioPlayPresenter) presenter).setListener(new AudioPlayPresenter.ContentChangeListener() {
                @Override
                public void onContentChanged(@Nullable IContentBean old, @Nullable IContentBean newContent) {
                    recordPlayPage(newContent);
                }
            });
        }

        // Mirrors the state onBufferingStart sets, so a buffer already in progress when the page
        // opens shows the pause icon and the spinner.
        if (PlayerUtils.isBuffering()) {
            Glide.with(this).load(Integer.valueOf(R.drawable.ic_playview_pause)).into(playIcon);
            playProgressIcon.setVisibility(View.VISIBLE);
            playProgressIcon.startAnimation(getRotateAnimation());
        }


        if (appBarLayout != null) {
            // Tracks full expansion of the app bar: appBarExpanded feeds dispatchTouchEvent, and
            // the comment page may pull to refresh only while the bar is expanded.
            appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
                @Override
                public void onStateChanged(AppBarLayout appBarLayout, int verticalOffset, State state) {
                    commentFragment = getCommentFragment();
                    if (state == State.EXPANDED) {
                        if (commentFragment != null) {
                            commentFragment.setRefreshing(true);
                        }
                        appBarExpanded = true;
                    } else {
                        if (commentFragment != null) {
                            commentFragment.setRefreshing(false);
                        }
                        appBarExpanded = false;
                    }
                }
            });
        }


        // Runs after the views are bound, since it reads the player's current track and writes to
        // the seek bar, step buttons, lock icon and indicator.
        updateLockState();
        presenter.destroy();
        // Registers this activity as the receiver of onSecondPayResult.
        PayCallbackRegistry.getInstance().setAliPayListener(this);
        // Created last; onTouchEvent passes every touch to it together with the DOWN y stored by
        // dispatchTouchEvent.
        touchHelper = new SwipeBackHelper(this, contentLayout);
    }

    @Nullable
    private UserCommentManagementFragment getCommentFragment() {
        if (documentPager != null) {
            Fragment fragment = documentPager.getFragment(1);
            if (fragment instanceof UserCommentManagementFragment) return (UserCommentManagementFragment) fragment;
            else return null;
        }
        return null;
    }

    /**
     * Resolves the content type and ids, configures a new LessonPlayRepository and builds the
     * presenter; returns false only when the intent names no lesson or book type and the player
     * has no current sound.
     */
    private boolean parseIntent() {

        Intent intent = getIntent();

        LessonPlayRepository repository = new LessonPlayRepository();

        audioType = intent.getIntExtra("audioType", -1);
        int from = intent.getIntExtra("from", -1);

        // The source value goes into a static field of LessonPlayRepository, so it affects every
        // repository created afterwards; any other value leaves the field unchanged.
        if (from == 1002) {
            LessonPlayRepository.RUN_MODE = 1002;
        } else if (from == 1003) {
            LessonPlayRepository.RUN_MODE = 1003;
        }

        if (audioType != AudioPlayContract.TYPE_LESSON && audioType != AudioPlayContract.TYPE_BOOK) {
            // no audio type given: take it from the track that is playing now
            Track track = (Track) playerManager.getCurrSound();

            if (track == null) {
                return false;
            }

            // Any kind other than "lesson", null included, takes the book branch below.
            String kind = track.getKind();

            if ("lesson".equals(kind)) {//课程的课时
                audioType = AudioPlayContract.TYPE_LESSON;
                courseId = track.getCourseId();
                dataId = track.getDataId();
                repository.setAlbumId(courseId);
                repository.setLessonId(dataId);
                if (track.getAlbum() != null) {
                    title = track.getAlbum().getAlbumTitle();
                }

            } else {
                audioType = AudioPlayContract.TYPE_BOOK;
                bookId = track.getDataId();
                repository.setBookId(bookId);
            }

            // A lesson uses its album title when one exists; books, and lessons without an album
            // title, use the track title.
            if (TextUtils.isEmpty(title)) {
                title = track.getTrackTitle();
            }
            // With no count in the intent, the player's playlist size becomes the total count that
            // sets the repository's play mode.
            totalCount = playerManager.getPlayListSize();
            repository.setPlayMode(totalCount);
            presenter = new AudioPlayPresenter(this, repository, audioType, intent);

            return true;
        }

        // With an explicit type, ids and the total count come from extras, each defaulting to -1
        // when missing.
        if (audioType == AudioPlayContract.TYPE_LESSON) {
            courseId = intent.getLongExtra("courseId", -1);
            dataId = intent.getLongExtra("lessonId", -1);
            totalCount = intent.getIntExtra("totalCount", -1);
            repository.setAlbumId(courseId);
            repository.setLessonId(dataId);
            repository.setPlayMode(totalCount);
        } else if (audioType == AudioPlayContract.TYPE_BOOK) {
            bookId = intent.getLongExtra("bookId", -1);
            totalCount = intent.getIntExtra("totalCount", -1);
            repository.setPlayMode(totalCount);
            repository.setBookId(bookId);
        }


        // Here the title comes only from the extra and can be null.
        title = intent.getStringExtra("title");
        presenter = new AudioPlayPresenter(this, repository, audioType, intent);

        return true;
    }


    /**
     * The like state starts off and the download button starts unclickable, until presenter
     * results (showDownloadState, favorite results) change them.
     */
    private void setupControls() {
        updateLikeState(false);
        setFavorite(false);
        playlistView.setOnClickListener(this);
        playIcon.setOnClickListener(this);
        preIcon.setOnClickListener(this);
        nextIcon.setOnClickListener(this);
    }


    /**
     * Copies the player's state into the controls: play/pause icon, whether the previous and next
     * buttons are usable, progress and seek availability.
     */
    private void syncPlayerState() {
        if (playerManager.isPlaying()) {
            setPlaying(true);
        } else {
            setPlaying(false);
        }

        if (playerManager.hasPreSound()) {
            updatePreState(true);
        } else {
            updatePreState(false);
        }

        if (playerManager.hasNextSound()) {
            updateNextState(true);
        } else {
            updateNextState(false);
        }

        Track currSound = (Track) playerManager.getCurrSound(false);
        if (currSound != null) {
            // The track duration is multiplied by 1000 so both arguments are in the milliseconds
            // updateProgress expects; the last played position stands as the current one.
            updateProgress(currSound.getLastPlayedMills(), currSound.getDuration() * 1000);
        } else {
            // With no current sound only the indicator moves back to the left edge; the seek bar
            // keeps its values.
            updateIndicatorPosition(0);
        }

        updateSeekAvailability();
    }

    /**
     * Sends one play-page analytics event per resume for the first non-null lesson or book
     * content; other content types set the flag but send nothing.
     */
    private void recordPlayPage(@Nullable IContentBean content) {
        // The flag is set before any work, so a second content change in the same resume returns
        // here.
        if (content == null || pageRecorded) return;
        pageRecorded = true;
        MainApplication application = (MainApplication) MainApplication.getInstance();
        DownloadRecordManager downloadManager = (DownloadRecordManager) application.getService(ServiceKeys.downloadKey);
        if (content instanceof LessonDetailDataBean) {
            LessonDetailDataBean lesson = (LessonDetailDataBean) content;
            // isVip and isFree are int flags; any value other than 1 counts as false.
            boolean isVip = lesson.course.isVip == 1;
            boolean isFree = lesson.course.isFree == 1;
            String subjectId = String.valueOf(lesson.lessonId);
            // For lessons, completion means the download manager holds at least one record with
            // status 4 for the whole course, not for this lesson alone.
            boolean downloadComplete = !downloadManager.queryRecordsByStatus(lesson.course.courseId, 4).isEmpty();
            SimpleTrackHelper.Companion.getInstance().recordCoursePlayPage(subjectId, isVip, isFree, downloadComplete, "audio");//记录音频页
        } else if (content instanceof BookBean) {
            BookBean book = (BookBean) content;
            boolean isVip = book.isVip == 1;
            boolean isFree = book.isFree == 1;
            String subjectId = String.valueOf(book.bookId);
            // For books it is a single audio record lookup by book id and status 4; a non-null
            // record counts as complete.
            DownloadRecord record = downloadManager.findAudioRecord(book.bookId, 4);
            boolean downloadComplete = !(record == null);
            SimpleTrackHelper.Companion.getInstance().recordStartBookPage(subjectId, isVip, downloadComplete, isFree);
        }
    }

    @NonNull
    public RotateAnimation getRotateAnimation() {
        if (rotateAnimation == null) {
            RotateAnimation animation = (RotateAnimation) AnimationUtils.loadAnimation(this, R.anim.anim_rotating_at_self_center);

            animation.setInterpolator(new LinearInterpolator());
            animation.setDuration(1500);
            animation.setRepeatCount(-1);
            this.rotateAnimation = animation;
        }
        return rotateAnimation;
    }

    /**
     * Stores the flag that onClick reads to choose between toggleShelf and toggleFavorite, then
     * swaps label and icon: like resources for type 1000, subscription resources for type 1001;
     * for any other type only the flag changes.
     */
    private void updateLikeState(boolean like) {//收藏、订阅

        liked = like;

        if (audioType == 1000) {
            if (like) {
                likeText.setText(getString(R.string.text_play_like_on));
                likeIcon.setImageResource(R.drawable.icon_play_like_on);
            } else {
                likeText.setText(getString(R.string.text_play_like_off));
                likeIcon.setImageResource(R.drawable.icon_play_like_off);
            }
        } else if (audioType == 1001) {
            if (like) {
                likeText.setText(getString(R.string.text_play_book_subed));
                likeIcon.setImageResource(R.drawable.icon_book_subed);
            } else {
                likeText.setText(getString(R.string.text_play_book_unsub));
                likeIcon.setImageResource(R.drawable.icon_play_book_unsub);
            }
        }

    }

    /**
     * Without a previous sound the button is unclickable and shows its disabled drawable;
     * updateNextState does the same for the next button.
     */
    private void updatePreState(boolean enableClick) {
        preIcon.setClickable(enableClick);
        loadIconState(enableClick, preIcon, R.drawable.icon_play_pre_enable, R.drawable.icon_play_pre_disable);
    }

    private void updateNextState(boolean enable) {
        nextIcon.setClickable(enable);
        loadIconState(enable, nextIcon, R.drawable.icon_play_next_enable, R.drawable.icon_play_next_disable);
    }

    /**
     * Positions are in milliseconds. A zero duration falls back to a max of 100 so the divisor in
     * updateIndicatorPosition is not zero. setProgress fires onProgressChanged, and the elapsed
     * text written after it replaces that callback's text. Elapsed seconds round up but are capped
     * at the duration: currPos 1500 with duration 1800 gives ceil 2 > 1.8, so the text shows 1.8
     * s.
     */
    private void updateProgress(int currPos, int duration) {
        seekBar.setMax(duration);
        if (seekBar.getMax() == 0) seekBar.setMax(100);

        double ceilSecond = Math.ceil(((float) currPos) / 1000);
        seekBar.setProgress(currPos);

        double durSecond = duration / 1000f;
        if (ceilSecond > durSecond) {
            elapsedTimeText.setText(TimeFormatUtils.formatTimeWithStyle(durSecond, 0));

        } else {
            elapsedTimeText.setText(TimeFormatUtils.formatTimeWithStyle(ceilSecond, 0));

        }
        // The duration text carries a leading slash, so the two labels read as elapsed/total.
        durationText.setText("/" + TimeFormatUtils.formatTimeWithStyle(durSecond, 0));
        System.out.println("onProgressChanged   currPos " + currPos + "  duration  " + duration);
    }

    /**
     * Scales the indicator's free travel (indicatorMaxMargin minus its own width) by progress/max.
     * With a 930 px limit, a 60 px indicator and progress 30000 of 60000, the left margin is 870 ×
     * 0.5 = 435 px; negative results are clamped to 0.
     */
    public void updateIndicatorPosition(int currPos) {
        System.out.println("onProgressChanged   progress " + currPos);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) indicatorView.getLayoutParams();
        int leftMargin = (int) ((indicatorMaxMargin - layoutParams.width) * ((currPos * 1.0f) / seekBar.getMax()));
        layoutParams.leftMargin = leftMargin;
        if (layoutParams.leftMargin < 0) {
            layoutParams.leftMargin = 0;
        }
        indicatorView.setLayoutParams(layoutParams);
    }

    /**
     * update seek bar
     */
    private void updateSeekAvailability() {
        // Player status 9 disables seeking and every other status enables it.
        int playerStatus = playerManager.getPlayerStatus();

        if (playerStatus == 9) {
            disableSeek();
        } else {
            enableSeek();
        }
    }

    /**
     * Returns early once the activity is destroyed, because Glide refuses loads for a destroyed
     * activity; otherwise it loads the on or off drawable with animation disabled, so the icon
     * changes at once.
     */
    private void loadIconState(boolean enable, @NonNull ImageView view, @DrawableRes int onResId, @DrawableRes int offResId) {
        if (isDestroyed()) return;

        int resId = enable ? onResId : offResId;

        Glide.with(this)
                .load(Integer.valueOf(resId))
                .apply(com.bumptech.glide.request.RequestOptions.noAnimation())
                .into(view);
    }


    /**
     * setCanSeek is the ForbidableSeekBar switch. It is toggled here separately from the enabled
     * and clickable flags that updateLockState sets.
     */
    private void disableSeek() {
        seekBar.setCanSeek(false);
    }

    private void enableSeek() {
        seekBar.setCanSeek(true);
    }

    @Override
    protected void onResume() {
        // Cleared before super.onResume so each return to the page logs the play page again on the
        // next content change.
        pageRecorded = false;

        // For type 1000 the purchase bar is bound and reset to its trial-start tag before the
        // course detail request, because the response handler uses bottomLayout.
        if (audioType == 1000) {
            initBottomLayout();
            loadCourseDetail();
        }
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("Auuusdfsd   onDestroy");
        // When parseIntent failed no presenter was created, so release is skipped.
        if (presenter == null) {//no presenter: there have no track now
            return;
        }
        presenter.unregisterListener();
    }

    /**
     * When this is the app's only activity, the main screen is opened through the app's deep link
     * before closing; the exit animation is set right after super.finish, as a transition override
     * must be.
     */
    @Override
    public void finish() {
        if (BaseApplication.getInstance().getActivityCount() == 1) {
            Intent startMainIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://main"));
            startActivity(startMainIntent);
        }
        super.finish();
        overridePendingTransition(0, R.anim.audio_hide);
    }

    @Override
    protected void onStart() {
        // If the audio service is showing an error dialog, the dialog is shown again against this
        // activity.
        super.onStart();
        if (MainAudioService.getInstance().isErrorShowing()) {
            MainAudioService.getInstance().showErrorDialog(this);
        }
    }

    @Override
    public void attach(AudioPlayContract.AudioPlayPresenterApi presenter) {
        // Lets the presenter replace the reference that parseIntent set.
        this.presenter = presenter;
    }

    @Override
    public void showLoading() {
        if (videoErrorView != null) {
            videoErrorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void clearStatus() {
        if (videoErrorView != null) {
            videoErrorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showStatus(int s, int i, String s1, View.OnClickListener onClickListener) {
        if (s == 11) {
            showErrorFragment();
        } else {
            showVideoError();
        }
    }

    private void showErrorFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.layout_sub_content, BaseStatusFragment.newInstance(R.layout.fragment_error_book_resource_down, true));
        // commitAllowingStateLoss lets the swap go through even after the activity state has been
        // saved, at the risk of losing it on restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void hideStatus() {

    }

    @Override
    public void refreshView() {

    }


    /**
     * The stub is inflated at most once and cached, since after inflation it leaves the hierarchy
     * and findViewById would return null. Tapping the error icon hides the view and calls
     * presenter.destroy().
     */
    public void showVideoError() {
        if (videoErrorView == null) {
            ViewStub stub = (ViewStub) findViewById(R.id.stub_video_error);

            if (stub != null) {
                videoErrorView = stub.inflate();

                videoErrorView.findViewById(R.id.video_error_icon).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        videoErrorView.setVisibility(View.GONE);
                        presenter.destroy();
                    }
                });
            }
        }
        if (videoErrorView != null) {
            videoErrorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refreshes ids and texts for a track picked in the playlist or reported by onSoundSwitch.
     * Book tracks update bookId and a title cut to 12 characters plus "..." (a 15-character title
     * keeps its first 12); other kinds update only dataId. The subtitle gets the full title, and
     * an existing playlist popup highlights the track.
     */
    private void updateTrackInfo(Track currTrack) {
        trackSwitched = true;
        if (currTrack == null) {
            return;
        }
        String kind = currTrack.getKind();
        if ("book".equals(kind)) {
            bookId = currTrack.getDataId();
            String trackTitle = currTrack.getTrackTitle();
            if (!TextUtils.isEmpty(trackTitle) && trackTitle.length() > 12) {
                trackTitle = trackTitle.substring(0, 12) + "...";
            }
            title = trackTitle;
        } else {
            dataId = currTrack.getDataId();
        }

        subTitleText.setText(currTrack.getTrackTitle());

        if (playListPopup != null && playListPopup.trackBinder != null) {
            playListPopup.trackBinder.setCurrentTrackId(currTrack.getDataId());
            playListPopup.adapter.notifyDataSetChanged();
        }

    }

    @Override
    public int getPlayType() {
        return audioType;
    }

    @Override
    public void showLesson(LessonDetailDataBean lessonDetail) {//show lesson: update views one by one

        // The header shows the full course title while the title field keeps a 12-character cut;
        // comments are loaded for the course id, not the lesson id.
        if (lessonDetail != null) {

            if (lessonDetail.course != null) {
                titleText.setText(lessonDetail.course.title);
            }
            applyLessonBean(lessonDetail);

            if (lessonDetail.course != null) {
                String courseName = lessonDetail.course.title;
                if (!TextUtils.isEmpty(courseName) && courseName.length() > 12) {
                    courseName = courseName.substring(0, 12) + "...";
                }
                String lecturer = lessonDetail.course.lecturer;
                authorText.setText(lecturer);
                title = courseName;

                Glide.with(this).load(lessonDetail.course.bigCover).apply(com.bumptech.glide.request.RequestOptions.placeholderOf(R.color.color_f2f2f2)).into(coverView);
                loadComments(lessonDetail.course.courseId);
            }
        }
    }

    /**
     * Chooses the comment resource type from audioType (1001 book, 1000 course); any other type
     * shows a toast and leaves the pager as it is. The pager goes back to its first page before
     * its adapter is rebuilt for the new resource, and nothing happens when the layout has no
     * pager.
     */
    private void loadComments(long resourceId) {

        ResourceType resourceType;
        if (documentPager != null) {
            if (audioType == 1001) {
                resourceType = ResourceType.Book.INSTANCE;
            } else if (audioType == 1000) {
                resourceType = ResourceType.Course.INSTANCE;
            } else {
                Toast.makeText(this, "不支持的评论源类型", Toast.LENGTH_SHORT).show();
                return;
            }
            documentPager.getViewPager().setCurrentItem(0);
            documentPager.setupAdapter(getSupportFragmentManager(), resourceType, resourceId);
        }

    }

    /**
     * The popup is created on the first call and reused afterwards. On creation, playList is
     * filled from the player when showLessonList has delivered nothing; if the player's list is
     * empty too, the method returns without creating or showing anything.
     */
    private void showPlayList() {
        if (playListPopup == null) {

            if (playList == null || playList.size() <= 0) {
                List<Track> playList = playerManager.getPlayList();
                if (playList == null || playList.size() == 0) {
                    return;
                }
                this.playList = new ArrayList<Track>();
                this.playList.addAll(playList);
                playListCount = this.playList.size();
            }

            playListPopup = new PlaylistPopupWindow(this);


            playListPopup.setItems(playList);


            // The highlighted item is the lesson id for type 1000, the book id for type 1001, and
            // 0 otherwise.
            long targetId = 0;

            if (audioType == 1000) {
                targetId = dataId;
            } else if (audioType == 1001) {
                targetId = bookId;
            }

            Track dataId = new Track();
            dataId.setDataId(targetId);
            // indexOf compares the elements' equals with a probe Track that holds only the target
            // data id; when no element matches it gives -1, which is passed to scrollToPosition
            // unchanged.
            int indexOfDataId = playList.indexOf(dataId);
            playListPopup.trackBinder.setCurrentTrackId(targetId);
            playListPopup.trackBinder.setClickListener(new OnItemClickListener() {
                // During a trial, tapping a track whose getIsTry() is 0 gives a buy toast and
                // nothing else. Otherwise the labels update first, then the position goes to
                // presenter.setPlayMode, and any registered order listener is told.
                @Override
                public void onItemClick(View view, int position) {
                    Track track = (Track) playList.get(position);
                    if (trialRestricted && track.getIsTry() == 0) {
                        ToastUtils.showToast(AudioPlayActivity.this, R.string.excute_buy, 2000);
                        return;
                    }
                    updateTrackInfo(track);
                    presenter.setPlayMode(position);

                    if (PayCallbackRegistry.getInstance().orderListener != null) {
                        PayCallbackRegistry.getInstance().orderListener.onPositionSelected(position);
                    }

                }
            });
            playListPopup.recyclerView.scrollToPosition(indexOfDataId);
            // On the first call the popup is shown here against the decor view and again against
            // contentLayout below.
            playListPopup.showAtLocation(AudioPlayActivity.this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);


        }

        System.out.println("showPlayList    1   " + System.currentTimeMillis());
        // For types 1000 and 1001 the batch download button is hidden; INVISIBLE keeps the space
        // it takes.
        if (audioType == 1000) {
            playListPopup.batchDownloadButton.setVisibility(View.INVISIBLE);
        } else if (audioType == 1001) {
            playListPopup.batchDownloadButton.setVisibility(View.INVISIBLE);
        }
        playListPopup.showAtLocation(contentLayout, Gravity.BOTTOM, 0, 0);
        System.out.println("mCurrentCount   " + playListCount);
    }


    /**
     * Requests the course detail for courseId on an IO thread and handles the result on the main
     * thread; observeOn with delayError true delivers queued results before an error. Errors are
     * only printed, and a null observable means no request is made.
     */
    public void loadCourseDetail() {
        Observable<ResponseWrapper<CourseDetailBean>> observable = ApiClient.Companion.getInstance().getServerApi().getCourseDetail(courseId);
        if (observable != null) {
            observable.subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), true).subscribe(new Consumer() {
                @Override
                public void accept(Object obj) throws Exception {
                    handleResponse((ResponseWrapper) obj);
                }

                public void handleResponse(ResponseWrapper<CourseDetailBean> coursewrapper) throws Exception {
                    CourseDetailBean bean = coursewrapper.getResponse().body();
                    courseBean = bean.data;

                    //是否限制免费(是否购买)
                    if (courseBean.isFree == 0) {//付费
                        if (courseBean.hasBrought == 0) {
                            trialRestricted = true;
                        } else {//已购买
                            trialRestricted = false;
                        }
                    } else if (courseBean.isFree == 1) {//免费
                        trialRestricted = false;
                    }

                    // Only a restricted course reveals the bar, which then slides in from 45 dp
                    // below.
                    if (trialRestricted) {
                        bottomLayout.setVisibility(View.VISIBLE);
                        slideBottomLayoutIn();
                    }

                }
            }, new Consumer() {
                @Override
                public void accept(Object obj) throws Exception {
                    handleError((Throwable) obj);
                }

                public void handleError(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                }
            });
        }
    }

    /**
     * Shows the lesson title, makes the lesson the current dataId, highlights it in an existing
     * popup and sets the like state from favorRel. The content, or the placeholder when it is
     * empty, is formatted and set on the view model's title LiveData; setValue has to be called on
     * the main thread.
     */
    private void applyLessonBean(LessonBean lesson) {
        subTitleText.setText(lesson.title);
        dataId = lesson.lessonId;
        if (playListPopup != null && playListPopup.trackBinder != null) {
            playListPopup.trackBinder.setCurrentTrackId(lesson.lessonId);
            playListPopup.adapter.notifyDataSetChanged();
        }

        updateLikeState(lesson.favorRel);

        if (!TextUtils.isEmpty(lesson.content)) {
            getDocumentViewModel().getTitleData().setValue(HtmlUtils.formatContent(lesson.content));
        } else {
            getDocumentViewModel().getTitleData().setValue(HtmlUtils.formatContent(emptyContentHtml));
        }
    }

    @Override
    public void onClick(View v) {
        // Handles taps on every view that onCreate, setupControls, setFavorite and updateLockState
        // register with this activity.
        switch (v.getId()) {
            case R.id.tv_play:
            case R.id.layout_play:
                presenter.togglePlayState();
                break;
            case R.id.tv_pre:
                XmPlayerManager playerManager = XmPlayerManager.getInstance(this);
                // Previous and next look up the neighbouring track by index; a null track means
                // the list edge and the tap is ignored. During a trial a track with getIsTry() 0
                // is refused before the presenter is called.
                int trackIndex = playerManager.getCurrentIndex();
                Track track = (Track) playerManager.getTrack(trackIndex - 1);
                if (track == null) {//first
                    return;
                }
                if (trialRestricted && track.getIsTry() == 0) {
                    ToastUtils.showToast(AudioPlayActivity.this, R.string.excute_buy, 2000);
                    return;
                }
                presenter.refreshView();
                break;
            case R.id.tv_next:
                XmPlayerManager playerManager1 = XmPlayerManager.getInstance(this);
                int trackIndex1 = playerManager1.getCurrentIndex();
                Track track2 = (Track) playerManager1.getTrack(trackIndex1 + 1);
                if (track2 == null) {//last
                    return;
                }
                if (trialRestricted && track2.getIsTry() == 0) {
                    ToastUtils.showToast(AudioPlayActivity.this, R.string.excute_buy, 2000);
                    return;
                }


                presenter.openStorage();
                break;
            case R.id.tv_ic_arrow_down:
                onBackPressed();
                break;
            case R.id.layout_playlist:
                showPlayList();
                break;
            case R.id.tv_close:
                if (playListPopup != null && playListPopup.isShowing()) {
                    playListPopup.animateOut();
                }
                break;
            // The like UI flips at once, before the presenter reports back; showFavorite and
            // setLessonId later set the opposite state back for the current track and show a
            // toast.
            case R.id.layout_like:
                if (liked) {
                    presenter.toggleShelf();//退订
                    updateLikeState(false);
                } else {
                    presenter.toggleFavorite();//订阅
                    updateLikeState(true);
                }
                break;
            case R.id.layout_download:

                if (presenter instanceof AudioPlayPresenter) {
                    IContentBean content = ((AudioPlayPresenter) presenter).getContent();
                    if (content instanceof LessonBean) {

                    } else if (content instanceof BookBean) {

                    }
                }
                presenter.downloadCurrent();
                break;
            case R.id.tv_ic_step_forward:
                seekByStep(true);
                break;
            case R.id.tv_ic_step_backward:
                seekByStep(false);
                break;
            // The indicator is clickable only while dragging is locked (see updateLockState), so
            // here a tap shows a long toast and does not seek.
            case R.id.layout_indicator:
                ToastUtils.showToast(MainApplication.getInstance(), "该课程设置了首次播放完毕前不允许拖动进度条", Toast.LENGTH_LONG);
                break;
        }
    }


    @Override
    public void showBook(BookBean book1) {
        if (book1 == null) {
            return;
        }
        String name = book1.title;
        if (!TextUtils.isEmpty(name) && name.length() > 12) {
            name = name.substring(0, 12) + "...";
        }

        updateLikeState(book1.favorRel);

        title = name;
        titleText.setText("讲书馆");
        subTitleText.setText(book1.title);
        authorText.setText(String.format("%s 领读", book1.lecturer));

        Glide.with(getApplicationContext())
                .load(book1.bigCover)
                .apply(com.bumptech.glide.request.RequestOptions.placeholderOf(R.color.color_e8e8e8))
                .into(coverView);

        if (playListPopup != null) {

            playListPopup.trackBinder.setCurrentTrackId(book1.bookId);
            playListPopup.adapter.notifyDataSetChanged();

        }

        if (!TextUtils.isEmpty(book1.content)) {
            getDocumentViewModel().getTitleData().setValue(HtmlUtils.formatContent(book1.content));
        } else {
            getDocumentViewModel().getTitleData().setValue(HtmlUtils.formatContent(emptyContentHtml));
        }

        loadComments(book1.bookId);

    }

    @Override
    public void setPlaying(boolean isPlaying) {//图标切换操作播放器

        // The cover is resized on every call: 160 dp square for type 1000, otherwise 120 dp wide
        // by 160 dp tall. Any buffering spinner stops, and the play icon shows pause while playing
        // and play otherwise.
        ViewGroup.LayoutParams layoutParams = coverView.getLayoutParams();
        layoutParams.height = (DpUtils.INSTANCE.dpToPxInt(this, 160));

        if (audioType == 1000) {//播放课程
            layoutParams.width = DpUtils.INSTANCE.dpToPxInt(this, (160));
        } else {
            layoutParams.width = DpUtils.INSTANCE.dpToPxInt(this, (120));
        }


        playProgressIcon.setVisibility(View.INVISIBLE);
        getRotateAnimation().cancel();
        loadIconState(isPlaying, playIcon, R.drawable.ic_playview_pause, R.drawable.ic_playview_play);
        coverView.setLayoutParams(layoutParams);
    }


    @Override
    public void showLessonList(List<Track> playListTracks, int lastCount) {
        this.totalCount = lastCount;
        if (playListTracks != null && playListTracks.size() > 0) {
            this.playList = new ArrayList<Track>();
            this.playList.addAll(playListTracks);
            playListCount = this.playList.size();
        }
        System.out.println("AudioPlayActivitysize   2   " + playListCount);
    }

    @Override
    public void setFavorite(boolean favorRel) {
        if (favorRel) {
            downloadView.setClickable(true);
            downloadView.setOnClickListener(this);
        } else {
            downloadView.setClickable(false);
        }
    }

    @Override
    public void showFavorite(long dataId) {
        Track playable = (Track) playerManager.getCurrSound();
        if (playable != null && playable.getDataId() == dataId) {
            updateLikeState(false);
        }
        ToastUtils.showToast(MainApplication.getInstance(), audioType == 1000 ? "加入喜欢失败" : "加入书架失败", Toast.LENGTH_SHORT);
    }

    @Override
    public void setLessonId(long dataId) {
        Track playableModel = (Track) playerManager.getCurrSound();
        if (playableModel != null && playableModel.getDataId() == dataId) {
            updateLikeState(true);
        }
        ToastUtils.showToast(MainApplication.getInstance(), audioType == 1000 ? "取消喜欢失败" : "移出书架失败", Toast.LENGTH_SHORT);
    }

    @Override
    public void showDownloadState(DownloadRecord downloadRecord) {
        if (downloadRecord != null && (audioType == 1000 ? downloadRecord.getRealContentId() == dataId : downloadRecord.getRealContentId() == bookId)) {

            int downloadStatus = downloadRecord.getStatus();
            switch (downloadStatus) {

                case 4:
                    downloadIcon.setImageResource(R.drawable.icon_play_download_done);
                    setFavorite(false);
                    downloadHint.setText("已下载");
                    break;
                case 1024:
                    downloadHint.setText("下载");
                    downloadIcon.setImageResource(R.drawable.icon_play_download);
                    setFavorite(true);
                    break;
                case 0:
                case 1:
                case 2:
                case 6:
                    int progress = downloadRecord.getDownloadProgress();
                    downloadHint.setText(progress + "%");
                    setFavorite(false);
                    break;
                case -1:
                case 3:
                case 5:
                    downloadHint.setText("下载");
                    ToastUtils.showToast(MainApplication.getInstance(), "本地资源异常", Toast.LENGTH_SHORT);
                    break;
            }

        } else {
            downloadIcon.setImageResource(R.drawable.icon_play_download);
            downloadHint.setText("下载");
            setFavorite(true);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Playback start turns seeking back on; if the purchase bar shows its trial-finished state
     * (tag "true"), it animates back to the trial-start message.
     */
    @Override
    public void onPlayStart() {
        enableSeek();
        setPlaying(true);

        if (bottomLayout != null && bottomLayout.getTag() != null && bottomLayout.getTag().equals("true")) {
            animateBottomLayout(false);
        }

    }

    @Override
    public void onPlayPause() {
        setPlaying(false);
    }

    @Override
    public void onPlayStop() {
        setPlaying(false);
    }

    /**
     * When a track completes, a bar in its trial-start state (tag "false") switches to the
     * trial-finished message.
     */
    @Override
    public void onSoundPlayComplete() {
        setPlaying(false);
        if (bottomLayout != null && bottomLayout.getTag() != null && bottomLayout.getTag().equals("false")) {
            animateBottomLayout(true);
        }
    }

    @Override
    public void onSoundPrepared() {
        System.out.println("sd");
    }

    /**
     * While buffering, seeking and the play button are disabled and the spinner runs over a pause
     * icon; the icon load is skipped once the activity is finishing.
     */
    @Override
    public void onBufferingStart() {
        disableSeek();

        if (!isFinishing()) {
            Glide.with(this).load(Integer.valueOf(R.drawable.ic_playview_pause)).into(playIcon);
        }
        playIcon.setClickable(false);
        playProgressIcon.setVisibility(View.VISIBLE);
        playProgressIcon.startAnimation(getRotateAnimation());
    }

    /**
     * Reverses onBufferingStart: seek availability is recomputed from the player status, the icon
     * follows PlayerUtils.isPlaying, and the play button takes taps again.
     */
    @Override
    public void onBufferingStop() {
        updateSeekAvailability();
        if (!isFinishing()) {
            int resId = PlayerUtils.isPlaying() ?
                    R.drawable.ic_playview_pause
                    :
                    R.drawable.ic_playview_play
                    ;
            Glide.with(this).load(Integer.valueOf(resId)).into(playIcon);
        }
        playIcon.setClickable(true);
        playProgressIcon.setVisibility(View.INVISIBLE);
        getRotateAnimation().cancel();
    }

    @Override
    public void onPlayProgress(int currPos, int duration) {
        updateProgress(currPos, duration);
    }

    /**
     * Stops the spinner and sets the play icon from the player's state; the icon load is skipped
     * while finishing.
     */
    @Override
    public boolean onError(XmPlayerException exception) {
        playProgressIcon.setVisibility(View.INVISIBLE);
        getRotateAnimation().cancel();
        if (!isFinishing()) {
            int resId = PlayerUtils.isPlaying() ?
                    R.drawable.ic_playview_pause
                    :
                    R.drawable.ic_playview_play;
            Glide.with(this).load(Integer.valueOf(resId)).into(playIcon);
        }
        return false;
    }

    /**
     * Order matters: the seek bar is first reset to 0 of 100 and made unseekable so the old
     * track's progress clears. syncPlayerState then reads the new track's position, buttons and
     * seek availability, and finally the drag lock is worked out for the new track.
     */
    @Override
    public void onSoundSwitch(final PlayableModel lastModel, final PlayableModel currModel) {
        trackSwitched = true;
        if (currModel != null) {
            updateTrackInfo((Track) currModel);
        }
        resetSeekBar();
        syncPlayerState();
        this.updateLockState();


    }


    /**
     * With no current track or album, dragging is allowed. The result sets the seek bar flags, the
     * tags on both step buttons (read by seekByStep), the lock icon and the indicator, which is
     * clickable only while locked.
     */
    public void updateLockState() {

        Track currTrack = (Track) playerManager.getCurrSound(false);

        if (currTrack != null && currTrack.getAlbum() != null) {
            if (currTrack.getAlbum().getCanPlayDrag() == 1) {//1.课程可拖动的首要条件
                progressDraggable = true;
            } else if (currTrack.getProgressOne() == 100d) {//2.progressOne用于设置首次完播的progress
                progressDraggable = true;
            } else if (currTrack.getTotalProgress() == 1) {//如果是直播,progress为1，那就让他可拖动
                progressDraggable = true;
            } else {
                progressDraggable = false;
            }
        } else {
            progressDraggable = true;
        }

        if (progressDraggable == false) {
            seekBar.setClickable(false);
            seekBar.setEnabled(false);
            seekBar.setSelected(false);
            seekBar.setFocusable(false);
            stepForwardIcon.setTag("false");
            stepForwardIcon.setImageResource(R.drawable.icon_unplay_pre_15);
            stepBackwardIcon.setTag("false");
            stepBackwardIcon.setImageResource(R.drawable.icon_unplay_next_15);
            liveLockIcon.setVisibility(View.VISIBLE);
            indicatorView.setOnClickListener(this);
            indicatorView.setClickable(true);
        } else {
            seekBar.setClickable(true);
            seekBar.setEnabled(true);
            seekBar.setSelected(true);
            seekBar.setFocusable(true);
            stepForwardIcon.setTag("true");
            stepForwardIcon.setImageResource(R.drawable.icon_play_pre_15);
            stepBackwardIcon.setTag("true");
            stepBackwardIcon.setImageResource(R.drawable.icon_play_next_15);
            liveLockIcon.setVisibility(View.GONE);
            indicatorView.setOnClickListener(null);
            indicatorView.setClickable(false);
        }

    }


    /**
     * Max is set before progress so that progress 0 applies to the new range; seeking stays off
     * until syncPlayerState or a later callback turns it on.
     */
    private void resetSeekBar() {
        seekBar.setMax(100);
        seekBar.setProgress(0);
        seekBar.setCanSeek(false);
    }

    /**
     * Dragging is allowed by default until updateLockState decides otherwise.
     */
    private boolean progressDraggable = true;

    @Override
    public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
        elapsedTimeText.setText(TimeFormatUtils.formatTime(progress / 1000f));//update time
        updateIndicatorPosition(progress);

        seeking = false;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        presenter.onStopTrackingTouch(seekBar);
        if (seekable) {
            seeking = true;
        }
    }


    /**
     * While the step buttons carry the locked tag, a toast is shown and nothing seeks. Otherwise
     * the target is 15 000 ms from the current position: forward true subtracts, false adds. From
     * 20 000 ms, true gives 5 000 and false 35 000; from 10 000, true gives -5 000, clamped to 0.
     * A target at or past the duration (35 000 on a 30 000 ms track) is skipped; after a seek the
     * study time is reported.
     */
    private void seekByStep(boolean forward) {

        if (stepBackwardIcon.getTag() != null && stepBackwardIcon.getTag().equals("false")) {
            ToastUtils.showToast(MainApplication.getInstance(), "该课程设置了首次播放完毕前不允许拖动进度条", Toast.LENGTH_LONG);
            return;
        }

        int duration = playerManager.getDuration();
        int currPositon = playerManager.getPlayCurrPositon();
        int gap = 15 * 1000;

        long targetPosition;
        if (forward) {
            targetPosition = currPositon - gap;
        } else {
            targetPosition = currPositon + gap;
        }

        if (targetPosition < 0) {
            targetPosition = 0;
        }

        if (targetPosition < duration) {
            playerManager.seekTo((int)
                    targetPosition
            );

            MainAudioService.getInstance().reportStudyTimeAndcurModelRecord();
        }
    }

    /**
     * Expands the app bar with animation when comments are enabled and collapses it otherwise; the
     * offset listener then updates appBarExpanded.
     */
    @Override
    public void onCommentEnabledChanged(boolean commentEnabled) {
        if (appBarLayout != null) appBarLayout.setExpanded(commentEnabled, true);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 45 dp at density 3 gives 135.5,
     * so 135; at density 2.625 it gives 118.625, so 118.
     */
    public int dpToPx(Context context, float dp) {
        // 获取设备屏幕密度
        float density = context.getResources().getDisplayMetrics().density;
        return (int)(dp * density +0.5f);
    }

    /**
     * Purchase bar views, bound only in initBottomLayout (type 1000), so they stay null for other
     * types and animateBottomLayout checks for that. The tag string records the message shown:
     * "false" for trial start, "true" for trial finished.
     */
    ConstraintLayout bottomLayout = null;
    AppCompatTextView messageText = null;
    AppCompatButton addButton = null;
    /**
     * Set by the app bar offset listener and read by dispatchTouchEvent.
     */
    public boolean appBarExpanded = false;

    /**
     * Binds the bar again on each resume and resets its tag to trial start. The buy button pauses
     * playback if it is playing, then opens the course purchase page through a deep link with
     * fields from courseBean, which the course detail response sets.
     */
    public void initBottomLayout() {
        bottomLayout = (ConstraintLayout)findViewById(R.id.bottom_layout);
        bottomLayout.setTag("false");
        messageText = (AppCompatTextView) bottomLayout.findViewById(R.id.message_text);
        addButton = (AppCompatButton) bottomLayout.findViewById(R.id.add_button);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (XmPlayerManager.getInstance(MainApplication.getInstance()).isPlaying()) {
                    PlayerUtils.togglePlayPause(MainApplication.getInstance());
                }

                Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://course_album_pay"));
                intent1.putExtra("courseId", courseBean.courseId);
                intent1.putExtra("courseTitle", courseBean.title);
                intent1.putExtra("courseSpeaker", courseBean.subTitle);
                intent1.putExtra("coursePrice", courseBean.price);
                intent1.putExtra("coursePrePrice", courseBean.primePrice);
                intent1.putExtra("course_image_url", courseBean.bigCover);
                intent1.putExtra("request_activitys", 2);
                startActivity(intent1);
            }
        });
    }

    /**
     * Slides the bar from 45 dp below its resting place up to 0 over 500 ms, slowing as it goes.
     */
    public void slideBottomLayoutIn() {
        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(bottomLayout, "translationY", dpToPx(getApplicationContext(), 45), 0);
        translationAnimator.setInterpolator(new DecelerateInterpolator());

        translationAnimator.setDuration(500);
        translationAnimator.start();
    }

    /**
     * Returns early when the bar is missing or already in the requested state ("true" for show,
     * "false" for hide). Otherwise it slides the bar 45 dp down over 400 ms and swaps message and
     * colours when that ends. It then slides the bar back in, about 900 ms in all; a cancelled
     * animation swaps nothing.
     */
    public void animateBottomLayout(boolean show) {

        if (bottomLayout == null) {
            return;
        }

        if (bottomLayout.getTag() != null) {
            if (show && bottomLayout.getTag().equals("true")) {
                return;
            } else if (!show && bottomLayout.getTag().equals("false")) {
                return;
            }
        }

        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(bottomLayout, "translationY", 0, dpToPx(getApplicationContext(), 45));
        translationAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (show) {
                    showTrialFinished();
                } else {
                    showTrialStart();
                }
                slideBottomLayoutIn();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        translationAnimator.setInterpolator(new DecelerateInterpolator());

        translationAnimator.setDuration(400);
        translationAnimator.start();
    }

    /**
     * Setting the tag to "true" is what later calls of animateBottomLayout, onPlayStart and
     * onSoundPlayComplete read; showTrialStart sets "false" the same way.
     */
    public void showTrialFinished() {
        bottomLayout.setTag("true");
        bottomLayout.setBackgroundResource(R.color.back_default_font_color);
        messageText.setText(R.string.try_listener_finish_toast);
        messageText.setTextColor(getResources().getColor(R.color.white));
        addButton.setBackground(getResources().getDrawable(R.drawable.shape_radius_add_buy));
        addButton.setTextColor(getResources().getColor(R.color.back_default_font_color));
    }

    public void showTrialStart() {
        bottomLayout.setTag("false");
        bottomLayout.setBackgroundResource(R.color.add_buy_corlor);
        messageText.setText(R.string.try_listener_toast);
        messageText.setTextColor(getResources().getColor(R.color.add_buy_text));
        addButton.setBackground(getResources().getDrawable(R.drawable.shape_radius_add_buy_finish));
        addButton.setTextColor(getResources().getColor(R.color.add_buy_text));
    }

    /**
     * Passes the result to any registered first-pay and recharge listeners, then closes the page
     * whether or not the payment succeeded.
     */
    @Override
    public void onSecondPayResult(boolean isSuccess) {
        System.out.println("isSuccess    AudioPlayActivity "+isSuccess);
        if (PayCallbackRegistry.getInstance().paySuccessListener != null) {
            PayCallbackRegistry.getInstance().paySuccessListener.onFirstPayResult(isSuccess);
        }

        if (PayCallbackRegistry.getInstance().rechargeListener != null) {
            PayCallbackRegistry.getInstance().rechargeListener.onPayResult(isSuccess);
        }

        finish();
    }

    /**
     * Stores the DOWN y; on each MOVE or UP the direction is recomputed against it. While the app
     * bar is expanded and the finger is below its DOWN point, the event skips the child views and
     * goes straight to onTouchEvent, so the swipe-back helper gets the gesture and the content
     * does not. All other cases dispatch normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                upY = ev.getY();

                if ((upY - downY) > 0) {
                    draggingDown = true;
                } else {
                    draggingDown = false;
                }
                if (appBarExpanded && draggingDown) {
                    return onTouchEvent(ev);
                }

                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchHelper.handleTouch(event, downY);
        return super.onTouchEvent(event);
    }

    @Override
    public void onBufferProgress(int percent) {
    }
}
