/*
 * Plays a course's video lessons in an embedded player and shows the lesson strip, course and
 * lecturer details, a document and comment pager, download status and a purchase bar. onCreate
 * wires the views, builds the player and constructs the play presenter, which then drives the
 * screen through the VideoCourseContract.VideoCourseView callbacks such as showCourse,
 * showLessonList, setPlayerSource and setLessonRecord. Player events arrive in onEvent and go to
 * the presenter before the screen reacts. Error callbacks are posted through a WeakHandler and
 * handled in onMessage. Purchase state lives in the static CourseAlbumActivity.needBuy flag: the
 * course-detail request sets it, and the bottom bar, the lesson picker and next-lesson handling
 * read it.
 */
package com.ximalaya.xmlyeducation.pages.videocourse;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ximalaya.ting.android.xmplaysdk.video.NetworkManager;
import com.ximalaya.ting.android.xmplaysdk.video.model.ResolutionItem;
import com.ximalaya.ting.android.xmplaysdk.video.util.TimeFormatter;
import com.ximalaya.ting.android.xmplaysdk.video.player.PlayRequest;
import com.ximalaya.ting.android.xmplaysdk.video.player.PlayStateListener;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseFragmentStatusLoaderActivity;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.app.ServiceKeys;
import com.ximalaya.xmlyeducation.bean.course.CourseBean;
import com.ximalaya.xmlyeducation.bean.course.coursedetail.CourseDetailBean;
import com.ximalaya.xmlyeducation.bean.lessson.LessonBean;
import com.ximalaya.xmlyeducation.bean.usercommon.ResourceType;
import com.ximalaya.xmlyeducation.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.network.cache.wrapper.ResponseWrapper;
import com.ximalaya.xmlyeducation.pages.audioplay.viewmodel.DocumentWebviewViewModel;
import com.ximalaya.xmlyeducation.pages.coursealbum.AppBarStateChangeListener;
import com.ximalaya.xmlyeducation.pages.coursealbum.CourseAlbumActivity;
import com.ximalaya.xmlyeducation.pages.coursealbum.PayCallbackRegistry;
import com.ximalaya.xmlyeducation.pages.coursealbum.pay.callback.ThirdPayCallback;
import com.ximalaya.xmlyeducation.pages.usercomment.UserCommentManagementFragment;
import com.ximalaya.xmlyeducation.pages.usercomment.helper.CommentReplyHelper;
import com.ximalaya.xmlyeducation.service.download.VideoDataFlowGuard;
import com.ximalaya.xmlyeducation.service.download.DownloadQueue;
import com.ximalaya.xmlyeducation.service.download.DownloadRecordManager;
import com.ximalaya.xmlyeducation.storage.download.DownloadRecord;
import com.ximalaya.xmlyeducation.utils.StatusBarUtils;
import com.ximalaya.xmlyeducation.utils.WeakHandler;
import com.ximalaya.xmlyeducation.views.DocumentAndCommentFragmentViewPager;
import com.ximalaya.xmlyeducation.widgets.ObservableScrollView;
import com.ximalaya.xmlyeducation.utils.ToastUtils;
import com.ximalaya.xmlyeducation.widgets.ToolbarHelper;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.AndroidUtils;
import com.ximalaya.xmlyeducation.utils.TimeFormatUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.List;

public class VideoCourseActivity extends BaseFragmentStatusLoaderActivity implements View.OnClickListener,
        NetworkManager.Listener, ThirdPayCallback,
        CommentReplyHelper.OnCommentEnabledListener,
        VideoCourseContract.VideoCourseView, VideoEventListener, WeakHandler.MessageListener, ObservableScrollView.ScrollListener {



    /**
     * Message codes for messageHandler, numbered 1 to 4 so each what value in onMessage is
     * distinct. showErrorDialog sends WHAT_LOAD_ERROR with a Bundle, and showWarning sends
     * WHAT_PLAYBACK_ERROR with arg1 and obj.
     */
    private static final int WHAT_LOAD_ERROR = 0x1;
    private static final int WHAT_PLAYBACK_START = WHAT_LOAD_ERROR + 1;
    private static final int WHAT_POST_DOCUMENT = WHAT_PLAYBACK_START + 1;
    private static final int WHAT_PLAYBACK_ERROR = WHAT_POST_DOCUMENT + 1;

    /**
     * Looked up by id and null-checked at each use, so a layout without an app bar still works.
     */
    @Nullable
    private AppBarLayout appBarLayout;
    @Nullable
    private DocumentAndCommentFragmentViewPager documentPager;
    /**
     * Kept so it can be handed to the player; its callback switches the player padding between
     * portrait and landscape.
     */
    private OrientationEventListener orientationListener;

    /**
     * The container's top padding as inflated. updatePlayerPadding adds the status bar height to
     * it in portrait and falls back to it in landscape, so repeated calls never add the height
     * twice.
     */
    private int containerPaddingTop;


    private RecyclerView lessonList;
    private PopupWindow selectPopup;
    private LessonSelectAdapter selectAdapter;

    private LinearLayout innerContainer;
    private View toTopButton;

    private View errorView;

    /**
     * Stays null if VideoPlayerImpl construction throws in initPlayer, which is why most uses
     * check it first.
     */
    private @Nullable PlayerInterface player;

    /**
     * ViewModelProviders.of(this) returns the same DocumentWebviewViewModel for the whole activity
     * lifetime, so repeated calls share one instance.
     */
    private @NonNull DocumentWebviewViewModel getDocumentViewModel() {
        return ViewModelProviders.of(this).get(DocumentWebviewViewModel.class);
    }

    /**
     * Read from the "canPlayDrag" extra with a default of 1; selectLesson restricts seeking only
     * when it is 0.
     */
    private int playDragMode;

    private LessonAdapter lessonAdapter;
    private TextView titleText;
    private TextView subTitleText;
    private TextView lecturerText;
    private ImageView downloadButton;
    private TextView downloadHintText;
    private ImageView lecturerAvatar;
    @NonNull
    private FrameLayout playerContainer;

    private DownloadQueue downloadService;

    /**
     * Set in onStop from whether the player was playing, so onStart resumes only playback that the
     * stop interrupted.
     */
    private boolean autoResumeOnStart;
    private @Nullable CourseBean course;
    private CourseBean courseDetail;

    private LessonItem currentLesson;

    /**
     * Assigned only through setPresenter. The local presenter built in onCreate is a separate
     * object that is passed to VideoCoursePlayPresenter and never stored here.
     */
    private VideoCourseContract.LessonItemCallback presenter;

    private int initialIndex=-1;
    /**
     * Set by reportCoursePlay and cleared in onStart, which limits the play report to one per
     * start of the activity.
     */
    private volatile boolean requestPending = false;
    /**
     * Held so that onDestroy can dispose the course-detail subscription.
     */
    private Disposable courseDetailRequest;


    /**
     * Delivers posted messages back to this activity's onMessage.
     */
    private WeakHandler messageHandler = new WeakHandler(this);

    @Override
    protected void onCreate(@Nullable Bundle savedInstance) {

        // The download service is fetched before super.onCreate runs.
        downloadService = (DownloadQueue) MainApplication.getInstance().getService("download");
        // The status bar is made transparent, when supported, before super.onCreate and before the
        // content view is set.
        if (StatusBarUtils.isDarkStatusBarSupported(getWindow())) {
            StatusBarUtils.setTransparentStatusBar(this);
        }
        super.onCreate(savedInstance);
        final Intent data = this.getIntent();
        // -1 stands for a missing lessonId extra; any negative id finishes the activity before the
        // layout is set.
        long lid = -1;
        if (data != null) {
            lid = data.getLongExtra("lessonId", -1);
        }

        if (lid < 0) {
            this.finish();
            return;
        }
        // from selects the presenter mode: 1002 passes through unchanged, and every other value,
        // including a missing extra (-1), becomes 1003.
        int from = data.getIntExtra("from", -1);
        playDragMode = data.getIntExtra("canPlayDrag", 1);
        VideoCoursePresenter presenter;
        if (from == 1002) {
            presenter = new VideoCoursePresenter(1002, lid);
        } else {
            presenter = new VideoCoursePresenter(1003, lid);
        }
        this.setContentView(R.layout.activity_video_course);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        lessonList = (RecyclerView) findViewById(R.id.list);
        innerContainer = (LinearLayout) findViewById(R.id.inner_container);
        toTopButton = findViewById(R.id.to_top);
        titleText = (TextView) findViewById(com.ximalaya.ting.android.xmplaysdk.video.R.id.tv_title);
        subTitleText = (TextView) findViewById(R.id.tv_sub_title);
        lecturerText = (TextView) findViewById(R.id.tv_lecturer);
        downloadButton = (ImageView) findViewById(R.id.tv_ic_download);
        downloadHintText = (TextView) findViewById(R.id.tv_download_hint);
        lecturerAvatar = (ImageView) findViewById(R.id.iv_profile);
        downloadButton.setOnClickListener(this);
        // The lesson strip scrolls horizontally.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        lessonList.setLayoutManager(layoutManager);
        lessonAdapter = new LessonAdapter(this);
        lessonList.setAdapter(lessonAdapter);
        toTopButton.setOnClickListener(this);
        playerContainer = (FrameLayout) findViewById(R.id.main_fl_player_container);
        // Read before updatePlayerPadding changes it, so the field holds the padding from the
        // layout.
        containerPaddingTop = playerContainer.getPaddingTop();
        // initPlayer adds the player view to playerContainer, so the container must already be
        // found. The padding then starts in the portrait form.
        initPlayer();
        updatePlayerPadding(true);
        documentPager = (DocumentAndCommentFragmentViewPager) findViewById(R.id.documentAndCommentFragmentViewPager);

        if (appBarLayout != null) {
            // The comment list's refreshing is enabled only while the app bar is fully EXPANDED;
            // every other state disables it.
            appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
                @Override
                public void onStateChanged(AppBarLayout appBarLayout, int i, State state) {
                    final UserCommentManagementFragment fragment = getCommentFragment();
                    if (state == AppBarStateChangeListener.State.EXPANDED) {
                        if (fragment != null) {
                            fragment.setRefreshing(true);
                        }
                    } else {
                        if (fragment != null) {
                            fragment.setRefreshing(false);
                        }
                    }
                }
            });
        }
        // Constructed with this view, the local presenter and the lesson id; no reference to it is
        // kept here.
        new VideoCoursePlayPresenter(this, presenter, lid);
        // Registers for ThirdPayCallback results; onThirdPayResult then closes this screen.
        PayCallbackRegistry.getInstance().setCouponListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.presenter.destroy();
    }

    @Nullable
    private UserCommentManagementFragment getCommentFragment() {
        if (documentPager != null) {
            final Fragment fragment = documentPager.getFragment(1);
            if (fragment instanceof UserCommentManagementFragment) {
                return (UserCommentManagementFragment) fragment;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Runs once: later calls return while a player exists. A construction error is printed and
     * leaves player null, and every following step in this method is then skipped.
     */
    private void initPlayer() {
        if (player != null) {
            return;
        }

        try {
            player = new VideoPlayerImpl(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (player != null) {
            // Mobile-network playback follows the global VideoDataFlowGuard flag, which showKeepAwake
            // toggles.
            if (VideoDataFlowGuard.isDataFlowAllowed()) {
                NetworkManager.getInstance().setAllowUseMobileNetwork(true);
            } else {
                NetworkManager.getInstance().setAllowUseMobileNetwork(false);
            }
            NetworkManager.getInstance().addListener(this);
            // The player's own more button is hidden; its events are routed to onEvent and
            // onEventWithData.
            player.setMoreButtonVisible(false);
            player.setVideoEventListener(this);
            // The listener treats a value of exactly 1 as portrait, restoring status-bar padding
            // and closing the lesson picker; every other value applies landscape padding.
            orientationListener = new OrientationEventListener(this) {
                @Override
                public void onOrientationChanged(int i) {
                    if (i == 1) {
                        updatePlayerPadding(true);
                        if (selectPopup != null && selectPopup.isShowing()) {
                            selectPopup.dismiss();
                        }
                    } else {
                        updatePlayerPadding(false);
                    }
                }
            };
            player.setOrientationEventListener(orientationListener);
        }

        if (player != null && player instanceof View) {
            View playerView = (View) player;
            // The player view gets a 16:9 height from the screen width, using integer division; a
            // 1080 px wide screen gives 1080 * 9 / 16 = 607 px.
            int h = AndroidUtils.getScreenWidth(this) * 9 / 16;
            playerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    h));
            playerContainer.addView(playerView);
        }
    }

    /**
     * Changes only the top padding; left, right and bottom keep their current values. In portrait
     * the status bar height is added to containerPaddingTop, for example 0 + 72 = 72 px, and the
     * transparent status bar is reapplied. In landscape the padding reverts to
     * containerPaddingTop.
     */
    private void updatePlayerPadding(boolean portrait) {
        int topPadding = containerPaddingTop;
        if (portrait) {
            if (StatusBarUtils.isDarkStatusBarSupported(getWindow())) {
                StatusBarUtils.setTransparentStatusBar(this);
            }
            topPadding = AndroidUtils.getStatusBarHeight(this) + containerPaddingTop;
        }
        playerContainer.setPadding(playerContainer.getPaddingLeft(), topPadding,
                playerContainer.getPaddingRight(), playerContainer.getPaddingBottom());
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Clearing the flag lets reportCoursePlay send one more report after the activity returns
        // to the foreground.
        requestPending = false;
        if (autoResumeOnStart && player != null) {
            player.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (player != null) {
            // Captured before pause() so the flag records the state from before the stop.
            autoResumeOnStart = player.isPlaying();
            player.pause();
        }
    }

    /**
     * Sends one play-page event per start of the activity, and only once both course and
     * currentLesson are known. It is called from both showCourse and onLessonChanged, so whichever
     * of the two supplies the missing value triggers it. The flag is set before the service
     * lookup, so a missing DownloadRecordManager still uses up the report.
     */
    private void reportCoursePlay() {
        if (requestPending || course == null ||
                currentLesson == null) {
            return;
        }
        requestPending = true;
        DownloadRecordManager manager = (DownloadRecordManager) MainApplication.getInstance().getService(ServiceKeys.downloadKey);
        if (manager != null) {
            // The lesson counts as downloaded when a record with status 4 exists for its id;
            // setLessonRecord shows the done icon for the same status.
            boolean downloaded = manager.findRecordByStatus(currentLesson.lesson.lessonId,
                    4) != null;
            SimpleTrackHelper.Companion.getInstance().recordCoursePlayPage(String.valueOf(currentLesson.lesson.lessonId),
                    course.isVip == 1, course.isFree == 1, downloaded,
                    "video");
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.tv_ic_download:
                SimpleTrackHelper.Companion.getInstance().recordClickDownload(
                        "lesson_play",
                        "video");
                // The download button goes through the presenter with the lesson currently
                // selected in the strip.
                this.presenter.purchaseLesson(lessonAdapter.getSelectedItem());
                break;
            case R.id.to_top:
                break;
        }
    }

    @Override
    public void setPresenter(VideoCourseContract.LessonItemCallback lessonItemCallback) {
        presenter = lessonItemCallback;
    }

    @Override
    public void setPlayerSource(PlayRequest request) {
        try {
            if (request == null || request.source == null) {
                return;
            }
            VideoCoursePlayItem item = new VideoCoursePlayItem(request.key, request.title,
                    request.source.url);
            List<ResolutionItem> resolutions = request.source.segments;
            if (resolutions != null) {
                for (ResolutionItem i : resolutions) {
                    item.addDefinition(i.definition, i.name, i.size);
                }
            }
            player.setVideoSource(item);
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showLessonList(List<LessonItem> items, int index) {
        // A null or empty list hides the strip. Otherwise the index is passed to the adapter, and
        // the strip scrolls to it only when it lies inside the list.
        if (items == null || items.size() == 0) {
            lessonList.setVisibility(View.GONE);
            return;
        }
        lessonList.setVisibility(View.VISIBLE);
        lessonAdapter.setItems(items, index);
        if (items != null && index >= 0 && index < items.size()) {
            lessonList.scrollToPosition(index);
        }
    }

    @Override
    public void showWarning(int warning, String msg) {
        // The warning is not shown here; it is queued to onMessage with the code in arg1 and the
        // text in obj.
        final Message m = Message.obtain();
        m.what = WHAT_PLAYBACK_ERROR;
        m.arg1 = warning;
        m.obj = msg;
        messageHandler.sendMessage(m);
    }

    @Override
    public void showErrorDialog(int error, String msg) {
        // The error code and text travel in the Bundle under "errno" and "msg", the keys that
        // onMessage reads back.
        Message m = messageHandler.obtainMessage();
        m.what = WHAT_LOAD_ERROR;
        Bundle data = new Bundle();
        data.putInt("errno", error);
        data.putString("msg", msg);
        m.setData(data);
        messageHandler.sendMessage(m);
    }

    @Override
    public void onScrollTopChanged(int currentTop, int prevTop) {
        // The threshold is the larger of the list height and 100 dp. At density 3 that is at least
        // 300 px. When prevTop equals the threshold, the button is left as it is.
        int downOffset = Math.max(lessonList.getMeasuredHeight(), AndroidUtils.dp2px(this, 100.0f));
        // Crossing the threshold downward shows the to-top button and crossing back up hides it.
        // With a 300 px threshold, a move from 290 to 310 shows it and 310 to 290 hides it; moves
        // that stay on one side leave it alone.
        if (prevTop < downOffset && currentTop >= downOffset) {
            toTopButton.setVisibility(View.VISIBLE);
        } else if (prevTop > downOffset && currentTop <= downOffset) {
            toTopButton.setVisibility(View.GONE);
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The presenter hears of the new orientation first; then the player adjusts its own
        // layout.
        presenter.onOrientationChanged(newConfig.orientation);
        boolean portrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        if (player != null) {
            player.handleConfigurationChange(newConfig);
        }
        if (portrait) {
            if(bottomLayout!=null){
                // In portrait the purchase bar reappears only while needBuy is set; otherwise it
                // is hidden.
                if(CourseAlbumActivity.needBuy) {
                    bottomLayout.setVisibility(View.VISIBLE);
                }else{
                    bottomLayout.setVisibility(View.GONE);
                }
            }

            int index = lessonAdapter.getSelectedPosition();
            if (index >= 0) {
                // The scroll is deferred by 200 ms and reads the selected position when it runs,
                // so a selection change in between is followed.
                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lessonList.scrollToPosition(lessonAdapter.getSelectedPosition());
                    }
                }, 200);
            }
        } else {
            // Landscape hides both the to-top button and the purchase bar.
            toTopButton.setVisibility(View.GONE);
            if(bottomLayout!=null){
              bottomLayout.setVisibility(View.GONE);
            }

        }
    }
    /**
     * Marks index in the picker and scrolls the strip to it, then decides whether the player
     * allows seeking. With playDragMode 0, seeking is allowed only for a lesson whose progress1 is
     * 100 or whose presenter position is 1; with any other mode it is always allowed. In mode 0
     * the selected lesson's id is also kept in lastLessonId for onDestroy.
     */
    public void selectLesson(int index) {
        if (selectAdapter != null) {
            selectAdapter.setCurrentIndex(index);
        }
        lessonList.scrollToPosition(index);

        if (playDragMode == 0) {
                LessonBean lesson = lessonAdapter.getSelectedItem().lesson;
                lastLessonId=lesson.lessonId;
                if(lesson.progress1==100d){
                    ((VideoPlayerImpl)player).setEnableScroll(true);
                }
                else{
                    if(presenter.getLessonPosition(lesson.lessonId)==1){
                        ((VideoPlayerImpl)player).setEnableScroll(true);
                    }else{
                        ((VideoPlayerImpl)player).setEnableScroll(false);
                    }
                }
        }else{
            ((VideoPlayerImpl)player).setEnableScroll(true);
        }
    }
    /**
     * Set only by selectLesson in drag mode 0; it stays 0 otherwise.
     */
    private long lastLessonId=0L;
    @Override
    protected void onDestroy() {
        // the presenter is missing when onCreate finished early without a lesson id
        if (presenter != null) {
            // The stored lesson's position is passed to another screen through a view intent with
            // a fixed URI, in the "refresh_progress" extra.
            int progress=presenter.getLessonPosition(lastLessonId);
            Intent intent = new Intent(
                    Intent.ACTION_VIEW, Uri.parse("bily://course_album"));

            intent.putExtra("refresh_progress", progress);
            startActivity(intent);
        }
        // Undoes the NetworkManager registration made in initPlayer and disposes the course-detail
        // request before the player is stopped.
        NetworkManager.getInstance().removeListener(this);
        if (courseDetailRequest != null) {
            courseDetailRequest.dispose();
        }
        if (player != null) {
            player.stop();
        }
        super.onDestroy();
        if(presenter!=null){
            // playNext runs after super.onDestroy, as the very last step.
            presenter.playNext();
        }
    }

    @Override
    public void onBackPressed() {
        // In landscape, back rotates the screen to portrait and the activity stays open; only in
        // portrait does back leave.
        if (TimeFormatter.getOrientation(this) == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void showLesson(LessonBean lesson) {
        // The lesson content goes to the document view model, and its title goes to the title view
        // found by the player library's id.
        postDocumentContent(lesson.content);
        titleText.setText(lesson.title);
    }



    @Override
    public void showLoading11() {
        player.stop();
    }

    @Override
    public void onMessage(Message message) {

        Bundle data = message.getData();
        switch (message.what) {
            case WHAT_LOAD_ERROR:
                this.showLoadError(data.getInt("errno"), data.getString("msg"));
                break;
            case WHAT_PLAYBACK_START:
                handlePlaybackStart(message.arg1 == 1);
                break;
            case WHAT_POST_DOCUMENT: {
                final String content = data.getString("content");
                postDocumentContent(content);
            }
            break;
            case WHAT_PLAYBACK_ERROR: {
                showErrorView(message.arg1, (String) message.obj);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void setPlayStateListener(PlayStateListener listener) {
        player.setPlayStateListener(listener);
    }

    @Override
    public void setPlayProgress(int def) {
        player.setDefinition(def);
    }

    @Override
    public void setLessonRecord(DownloadRecord record) {
        if (record == null || currentLesson == null || record.getRealContentId() != currentLesson.lesson.lessonId) {
            this.downloadButton.setImageResource(R.drawable.icon_play_download);
            this.downloadHintText.setText("下载");
            this.downloadButton.setClickable(true);
            return;
        }
        switch (record.getStatus()) {
            case 1024:
                this.downloadHintText.setText("下载");
                this.downloadButton.setImageResource(R.drawable.icon_play_download);
                this.downloadButton.setClickable(true);
                break;
            case 0:
            case 1:
            case 2:
            case 6:
                this.downloadHintText.setText(record.getDownloadProgress() + "%");
                this.downloadButton.setClickable(false);
                break;
            case 4:
                this.downloadButton.setImageResource(R.drawable.icon_play_download_done);
                this.downloadButton.setClickable(false);
                downloadHintText.setText("已下载");
                break;
            case -1:
            case 3:
            case 5:
                this.downloadHintText.setText("下载");
                ToastUtils.showToast(MainApplication.getInstance(), "下载资源异常", Toast.LENGTH_SHORT);
                break;
            default:
                break;
        }

    }

    @Override
    public void onPlayComplete() {
        // Restores the download icon and hint but leaves the button unclickable.
        this.downloadButton.setImageResource(R.drawable.icon_play_download);
        this.downloadButton.setClickable(false);
        this.downloadHintText.setText("下载");
    }

    @Override
    public void showProgressDialog() {
        // showProgressDialog and dismissProgressDialog map directly onto the player's onStart and
        // onStop.
        if (player != null) {
            player.onStart();
        }
    }

    @Override
    public void dismissProgressDialog() {
        if (player != null) {
            player.onStop();
        }
    }

    private void handlePlaybackStart(boolean success) {
    }

    @Override
    public PlayerInterface getPlayer() {
        return player;
    }

    @Override
    public void showCourse(CourseBean course) {
        this.course = course;
        if (course != null) {
            Glide.with(this)
                    .load(course.lecturerAvatar)
                    .apply(com.bumptech.glide.request.RequestOptions.placeholderOf(R.drawable.ic_lecturer_default_profile))
                    .into(this.lecturerAvatar);
            this.lecturerText.setText(course.lecturer + ((course.lecturerIntro == null || course.lecturerIntro.isEmpty()) ? "" : " | " + course.lecturerIntro));
            this.subTitleText.setText("所属课程: " + course.title);

            showCourseTab(course.courseId);
            reportCoursePlay();
            loadCourseDetail();
        }
    }

    /**
     * Resets the pager to page 0 and rebuilds its adapter for the given course id.
     */
    private void showCourseTab(long courseId) {
        if (this.documentPager != null) {
            ResourceType sdescried = ResourceType.Course.INSTANCE;
            this.documentPager.getViewPager().setCurrentItem(0);
            this.documentPager.setupAdapter(getSupportFragmentManager(), sdescried, courseId);
        }
    }

    /**
     * Replaces any current status with status 10, whose click runs retryLoad.
     */
    private void showLoadError(int errno, String msg) {
        this.clearStatus();
        this.showStatus(10, -1, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoCourseActivity.this.retryLoad();
            }
        });

    }

    private void retryLoad() {
        this.showLoading();
        presenter.destroy();
    }

    /**
     * The error overlay is hidden before new content is posted. LiveData.postValue hands the HTML
     * to observers on the main thread.
     */
    private void postDocumentContent(String content) {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        getDocumentViewModel().getTitleData().postValue(TimeFormatUtils.toHtml(content));
    }

    /**
     * The error overlay is inflated from its ViewStub on first use and reused afterwards; its
     * button asks the presenter to load the selected lesson again. A toast appears only with a
     * non-empty message and a code other than -1. If there is neither a stub nor an inflated view,
     * nothing is shown.
     */
    private void showErrorView(int errId, String errMsg) {
        if (this.errorView == null) {
            ViewStub stub = (ViewStub) findViewById(R.id.stub_video_error);
            if (stub != null) {
                this.errorView = stub.inflate();
                errorView.findViewById(R.id.error_button).
                        setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                presenter.selectLesson(lessonAdapter.getSelectedItem());
                            }
                        });
            }
        }

        if (errorView != null) {
            if (!TextUtils.isEmpty(errMsg) && errId != -1) {
                ToastUtils.showToast(this, errMsg, Toast.LENGTH_SHORT);
            }
            errorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Records the lesson, tries the play report and asks the presenter to load the lesson. If the
     * bar shows the trial-finished style (tag "true"), it is switched back to the buy style.
     */
    public void onLessonChanged(LessonItem lesson) {
        this.currentLesson = lesson;
        reportCoursePlay();
        this.presenter.selectLesson(lesson);

        if(bottomLayout==null||bottomLayout.getTag()==null||!bottomLayout.getTag().equals("true")) {
        }else{
            animateBottomBar(false, false);
        }
    }

    @Override
    public void onEvent(int eventCode) {
        presenter.onEvent(eventCode);
        switch (eventCode) {
            case 2002:
                this.showSelectPopup();
                break;
            case 2003: {
                if (errorView != null && errorView.getVisibility() == View.VISIBLE) {
                    if (!isLoadingDialogShowing()) {
                        this.presenter.selectLesson(lessonAdapter.getSelectedItem());
                    }
                    break;
                }
                player.start();
            }
            break;
            case 19:
                playNextOnComplete();
            break;
            case 4:
                int next = this.getNextIndex();
                // A course that still needs buying blocks advancing to a non-trial lesson and
                // shows a toast. If the bar shows the buy style (tag "false"), it then switches to
                // the trial-finished style; with any other tag nothing more happens.
                if (CourseAlbumActivity.needBuy&&lessonAdapter.getItem(next).lesson.isTry == 0) {
                    ToastUtils.showToast(this, R.string.excute_buy, 2000);
                    if (bottomLayout == null || bottomLayout.getTag() == null || !bottomLayout.getTag().equals("false")) {
                        return;
                    }
                    animateBottomBar(false, true);
                    return;
                }
                // Past the last lesson the controller is locked instead of a lesson being
                // selected.
                if (next < lessonAdapter.getItemCount()) {
                    lessonAdapter.setSelectedPosition(next);
                }else{
                    player.setControllerLocked(true);
                }
                break;

        }
    }

    /**
     * Acts only when a player exists and its init() returns true. It then sets the next lesson's
     * title as the data source, provided a next lesson with data exists.
     */
    private void playNextOnComplete(){
        if (this.player == null || !player.init()) {
            return;
        }
        // on short videos only act near the end
        if(player.getDuration()<30000){
            // For example, a 20000 ms video at position 15000 has 5000 ms left, under the 6000 ms
            // threshold, so it proceeds; at position 10000 the 10000 ms left exceed it and it
            // returns. Videos of 30 s or more skip this check.
            double dif = (player.getDuration()-player.getCurrentPosition());
            double threadshold = 0.3d*player.getDuration();
            if(dif>threadshold)
                return;
        }
        int nextIndex = getNextIndex();
        if (nextIndex < lessonAdapter.getItemCount()) {
            LessonItem oneLesson = lessonAdapter.getItem(nextIndex);
            if (oneLesson != null && oneLesson.lesson != null) {
                player.setDataSource(oneLesson.lesson.title);
            }
        }
    }

    /**
     * The popup and its adapter are built on the first show from the strip adapter's items; later
     * shows only refresh the highlighted index and redisplay it. The popup is 250 dp wide, full
     * height and focusable, closes on outside touches, and sits at the right of the player
     * container.
     */
    private void showSelectPopup() {
        final int selected = lessonAdapter.getSelectedPosition();
        if (selectPopup == null) {
            final View contentView = LayoutInflater.from(this).inflate(R.layout.video_select_course, null, false);
            RecyclerView list = (RecyclerView) contentView.findViewById(R.id.list);
            final LinearLayoutManager manager = new LinearLayoutManager(this);
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            selectAdapter = new LessonSelectAdapter(lessonAdapter.getItems());
            list.setLayoutManager(manager);
            list.setAdapter(selectAdapter);
            list.addItemDecoration(new LineItemDecoration(this.getApplicationContext()));
            list.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });
            // The initial scroll to the selected lesson happens only when the popup is first
            // built.
            if (selected >= 0) {
                list.scrollToPosition(selected);
            }

            selectPopup = new PopupWindow(contentView,
                    AndroidUtils.dp2px(this.getApplicationContext(), 250),
                    LinearLayout.LayoutParams.MATCH_PARENT);
            selectPopup.setAnimationStyle(R.style.video_window_style);
            selectPopup.setFocusable(true);
            selectPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_c8000000)));
            selectPopup.setOutsideTouchable(true);
            selectPopup.update();
        }
        selectAdapter.setCurrentIndex(selected);
        selectAdapter.notifyDataSetChanged();
        selectPopup.showAtLocation(playerContainer, Gravity.RIGHT, 0, 0);
    }

    @Override
    public void refreshView() {

    }

    @Override
    public void showKeepAwake(boolean keep) {
        if (keep) {
            VideoDataFlowGuard.allowDataFlow();
        } else {
            VideoDataFlowGuard.disallowDataFlow();
        }
    }

    @Override
    public void onEventWithData(int event, Object[] data) {
        presenter.onEventWithData(event, data);
    }

    /**
     * Returns the item count when the last lesson is selected; callers compare the result against
     * getItemCount.
     */
    public int getNextIndex() {
        return lessonAdapter.getSelectedPosition() + 1;
    }

    private void dismissSelectPopup() {
        if (selectPopup != null && selectPopup.isShowing()) {
            selectPopup.dismiss();
        }
    }

    @Override
    protected ToolbarHelper getTitleBar() {
        return null;
    }


    @Override
    public void onCommentEnabledChanged(boolean enabled) {
        if (this.appBarLayout != null) {
            this.appBarLayout.setExpanded(enabled, true);
        }
    }






    /**
     * Requires course to be non-null; showCourse calls this only after its own null check. The
     * fetch runs on the IO scheduler, and results arrive on the main thread with delayError set,
     * so an error does not overtake results already queued.
     */
    public void loadCourseDetail() {
        Observable<ResponseWrapper<CourseDetailBean>> request = ApiClient.getInstance().getServerApi().getCourseDetail(course.courseId);

        if(request!=null){
            courseDetailRequest = request.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread(), true)
                    .subscribe(new Consumer() {
                        @Override
                        public void accept(Object o) throws Exception {
                            onCourseDetail((ResponseWrapper<CourseDetailBean>) o);
                        }

                        private void onCourseDetail(ResponseWrapper<CourseDetailBean> target) throws Exception{
                            // needBuy is set as follows: isFree 0 with hasBrought 0 gives true,
                            // isFree 0 with any other hasBrought gives false, and isFree 1 gives
                            // false. Any other isFree leaves the previous value, and the flag is
                            // static, so it is shared with other screens.
                            final CourseDetailBean bean = target.getResponse().body();
                            courseDetail = bean.data;
                            if(courseDetail.isFree==0){
                                if(courseDetail.hasBrought==0){
                                    CourseAlbumActivity.needBuy =true;
                                }else{
                                    CourseAlbumActivity.needBuy =false;
                                }
                            }else if(courseDetail.isFree==1){
                                CourseAlbumActivity.needBuy =false;
                            }
                            if(CourseAlbumActivity.needBuy){
                                // bottomBarShowing keeps the bar from being scheduled twice if
                                // detail arrives again.
                                if(bottomBarShowing)
                                    return;
                                showBottomBarDelayed();
                            }else{
                                // Clearing bottomLayout makes every later bar method and the
                                // configuration handler skip the bar.
                                bottomLayout =null;
                            }
                        }
                    }, new Consumer() {
                        @Override
                        public void accept(Object o) throws Exception {
                            onError((Throwable) o);
                        }

                        private void onError(Throwable tr) throws Exception {
                            // Failures are only printed; needBuy keeps whatever value it had.
                            tr.printStackTrace();
                        }
                    });

        }
    }

    /**
     * The bar views are looked up in initBottomBar. The layout's tag records its style: "false"
     * for the buy prompt and "true" for the trial-finished prompt.
     */
    ConstraintLayout bottomLayout = null;
    AppCompatTextView bottomMessageText = null;
    AppCompatButton bottomAddButton = null;
    /**
     * Set when the bar is scheduled and cleared once the pay screen is opened.
     */
    boolean bottomBarShowing = false;

    public void showBottomBarDelayed() {
        // Set before the delay starts, so a second call arriving during the wait sees the bar as
        // already showing.
        bottomBarShowing =true;
        initBottomBar();
        // A background thread waits 1.5 s, then shows and slides in the bar on the UI thread; if
        // bottomLayout was cleared in the meantime, nothing is shown.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(1500);
                VideoCourseActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(bottomLayout==null)
                            return;
                        bottomLayout.setVisibility(View.VISIBLE);
                        animateBottomBarIn();
                    }
                });
            }
        }).start();

    }

    /**
     * The bar starts in the buy style, tag "false". Its add button slides the bar out and then
     * opens the pay screen.
     */
    public void initBottomBar(){
        bottomLayout= (ConstraintLayout) findViewById(R.id.bottom_layout);
        bottomLayout.setTag("false");
        bottomMessageText= (AppCompatTextView) bottomLayout.findViewById(R.id.message_text);
        bottomAddButton= (AppCompatButton) bottomLayout.findViewById(R.id.add_button);

        bottomAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateBottomBar(true,true);
            }
        });
    }
    public void animateBottomBarIn(){
        // Slides the bar in from 45 dp below its resting place to 0 over 500 ms, decelerating.
        ObjectAnimator animator= ObjectAnimator.ofFloat(bottomLayout,"translationY",dpToPx(getApplicationContext(),45),0);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(500);
        animator.start();

    }
    /**
     * Slides the bar 45 dp down over 400 ms. When that ends, it either opens the pay screen
     * (toPay) or applies the requested style and slides back in. Without toPay, a request for the
     * style already shown is ignored: tryFinished with tag "true", or not tryFinished with tag
     * "false". A toPay request always animates.
     */
    public void animateBottomBar(boolean toPay,boolean tryFinished) {
        if(bottomLayout==null)
            return;
        if(!toPay) {
            if (bottomLayout.getTag() != null && ((tryFinished && bottomLayout.getTag().equals("true")) || (!tryFinished && bottomLayout.getTag().equals("false")))) {
                return;
            }
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(bottomLayout, "translationY", 0f, dpToPx(getApplicationContext(), 45));

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Without course detail the bar stays hidden after sliding out, and neither the
                // pay screen nor a restyle follows.
                if(courseDetail==null)
                    return ;
                if(toPay) {
                    // The pay screen gets the course id, title, subtitle, price, prime price and
                    // cover, plus a fixed request_activitys value of 3.
                    Intent intent = new Intent(
                            Intent.ACTION_VIEW, Uri.parse("bily://course_album_pay"));
                    intent.putExtra("courseId", courseDetail.courseId);
                    intent.putExtra("courseTitle", courseDetail.title);
                    intent.putExtra("courseSpeaker", courseDetail.subTitle);
                    intent.putExtra("coursePrice", courseDetail.price);
                    intent.putExtra("coursePrePrice", courseDetail.primePrice);
                    intent.putExtra("course_image_url", courseDetail.bigCover);
                    intent.putExtra("request_activitys", 3);
                    startActivity(intent);
                    bottomBarShowing =false;
                }else{

               if(tryFinished){
                setTryFinishedStyle();
                }else{
                setBuyStyle();
                 }
                    animateBottomBarIn();
                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(400);
        animator.start();
    }
    /**
     * Tag "true" marks the trial-finished style that onEvent and onLessonChanged check.
     */
    public void setTryFinishedStyle(){
        bottomLayout.setTag("true");
        bottomLayout.setBackgroundResource(R.color.back_default_font_color);
        bottomMessageText.setText(R.string.try_listener_finish_toast);
        bottomMessageText.setTextColor(getResources().getColor(R.color.white));
        bottomAddButton.setBackground(getResources().getDrawable(R.drawable.shape_radius_add_buy));
        bottomAddButton.setTextColor(getResources().getColor(R.color.back_default_font_color));
    }
    /**
     * Tag "false" marks the buy style that onEvent checks before switching to the trial-finished
     * style.
     */
    public  void setBuyStyle(){
        bottomLayout.setTag("false");
        bottomLayout.setBackgroundResource(R.color.add_buy_corlor);
        bottomMessageText.setText(R.string.try_listener_toast);
        bottomMessageText.setTextColor(getResources().getColor(R.color.add_buy_text));
        bottomAddButton.setBackground(getResources().getDrawable(R.drawable.shape_radius_add_buy_finish));
        bottomAddButton.setTextColor(getResources().getColor(R.color.add_buy_text));
    }
    /**
     * Rounds to the nearest pixel: 45 dp at density 3 gives (int)(135 + 0.5) = 135, and at density
     * 1.5 it gives (int)(67.5 + 0.5) = 68.
     */
    public  int dpToPx(Context context,float dp) {
        return (int)(dp * context.getResources().getDisplayMetrics().density+0.5f);
    }

    /**
     * Lists the lessons in the picker popup, numbered from 1, highlighting currentIndex, which
     * showSelectPopup and selectLesson update before redraws.
     */
    private class LessonSelectAdapter extends RecyclerView.Adapter {
        private List<LessonItem> lessons;
        private int currentIndex;

        public LessonSelectAdapter(List<LessonItem> lessons) {
            this.lessons = lessons;
        }

        private void setCurrentIndex(int index) {
            this.currentIndex = index;
        }

        @Override
        public LessonViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createItemView(viewGroup, i);
        }

        @Override
        public int getItemCount() {
            return lessons.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bindLesson((LessonViewHolder) viewHolder, i);
        }

        public LessonViewHolder createItemView(ViewGroup viewGroup, int viewType) {
            View itemView = LayoutInflater.from(VideoCourseActivity.this).inflate(R.layout.item_video_select, viewGroup, false);
            return new LessonViewHolder(itemView);
        }

        public void bindLesson(LessonViewHolder holder, final int position) {
            final LessonBean bean = lessons.get(position).lesson;
            holder.titleText.setText(bean.title);
            // The int addition runs before the string concatenation, so position 0 shows "1." and
            // position 9 shows "10.".
            holder.sequenceText.setText(position + 1 + ".");

            int color = R.color.white;

            // The current lesson uses the highlight color; other lessons are dimmed when their
            // progress is 100 and white otherwise.
            if (position == currentIndex) {
                color = R.color.main_c1;
            } else {
                if (bean.progress == 100) {
                    color = R.color.color_7fffffff;
                }
            }
            holder.titleText.setTextColor(MainApplication.getInstance().getResources().getColor(color));
            holder.sequenceText.setTextColor(MainApplication.getInstance().getResources().getColor(color));

            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // For a course that still needs buying, a non-trial lesson only shows a toast
                    // and the current lesson stays. Otherwise the strip selects the lesson and the
                    // popup closes.
                    if(CourseAlbumActivity.needBuy&&bean.isTry==0) {
                        ToastUtils.showToast(VideoCourseActivity.this, R.string.excute_buy, 2000);
                        return;
                    }
                    lessonAdapter.setSelectedPosition(position);
                    dismissSelectPopup();
                }
            });
        }
    }

    private static class LessonViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private TextView sequenceText;

        public LessonViewHolder(View itemView) {
            super(itemView);
            this.sequenceText = (TextView) itemView.findViewById(R.id.tv_sequence);
            this.titleText = (TextView) itemView.findViewById(R.id.title);
        }
    }

    /**
     * Draws a 2 px divider under the items; the offset is in raw pixels, not dp.
     */
    private static  class LineItemDecoration extends RecyclerView.ItemDecoration{
        private int offsetPx;

        private Paint dividerPaint = new Paint();

        public LineItemDecoration(Context context) {
            dividerPaint.setColor(context.getResources().getColor(R.color.color_33FFFFFF));
            offsetPx = 2;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Reserves the divider's height below every item, including the last.
            outRect.bottom = offsetPx;
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int childCount = parent.getChildCount();
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            // Stops before the last visible child, so no line is drawn after the final row on
            // screen.
            for (int index = 0; index < childCount - 1; index++) {
                View child = parent.getChildAt(index);
                c.drawRect(left, child.getBottom(), right, child.getBottom() + offsetPx, dividerPaint);
            }
        }
    }
      @Override
    public void onThirdPayResult(boolean isSuccess) {
        System.out.println("isSuccess    VideoCourseActivity " + isSuccess);
        PayCallbackRegistry.getInstance().paySuccessListener.onFirstPayResult(isSuccess);
        finish();
    }

}
