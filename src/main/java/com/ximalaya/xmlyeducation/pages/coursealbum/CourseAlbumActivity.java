/*
 * Shows one course's detail screen: a collapsing header with cover, blurred backdrop, lecturer
 * line, study progress and subscribe button, a bottom pay bar for unpaid courses, and three tabs
 * for intro, catalogue and comments. The course id, title and drag flag come from the launching
 * Intent, and onCreate builds a CourseAlbumPresenter for that id. showCourse receives each loaded
 * CourseBean, stores it in course and fills the views from it, so most later handlers expect it to
 * have run at least once. The pay-result callback and a broadcast receiver clear tabItems and call
 * the presenter again, so the next showCourse rebuilds the tabs. purchasePending holds back the
 * bottom bar and header refresh while a payment settles, and needBuy and isUpdating are static, so
 * every instance shares them.
 */
package com.ximalaya.xmlyeducation.pages.coursealbum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.AndroidUtils;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseLoaderActivity;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.bean.course.CourseBean;
import com.ximalaya.xmlyeducation.bean.lessson.LessonBean;
import com.ximalaya.xmlyeducation.bean.usercommon.ResourceType;
import com.ximalaya.xmlyeducation.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.xmlyeducation.pages.common.BaseStatusFragment;
import com.ximalaya.xmlyeducation.pages.common.ResourceDownFragment;
import com.ximalaya.xmlyeducation.pages.coursealbum.pay.callback.FirstPayCallback;
import com.ximalaya.xmlyeducation.pages.usercomment.UserCommentManagementFragment;
import com.ximalaya.xmlyeducation.pages.usercomment.helper.CommentReplyHelper;
import com.ximalaya.xmlyeducation.service.record2.PlaybackStats;
import com.ximalaya.xmlyeducation.service.resource.ResourceManager;
import com.ximalaya.xmlyeducation.utils.AppHelper;
import com.ximalaya.xmlyeducation.utils.ImagePickerController;
import com.ximalaya.xmlyeducation.utils.IoTaskRunner;
import com.ximalaya.xmlyeducation.widgets.BlurHelper;
import com.ximalaya.xmlyeducation.widgets.ShapedImageView;
import com.ximalaya.xmlyeducation.widgets.TabPagerAdapter;
import com.ximalaya.xmlyeducation.utils.ToastUtils;
import com.ximalaya.xmlyeducation.widgets.ToolbarHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CourseAlbumActivity extends BaseLoaderActivity implements View.OnClickListener,
        CourseAlbumContract.CourseView, CourseProvider, FirstPayCallback,
        CommentReplyHelper.OnCommentEnabledListener,
        CommentReplyHelper.OnCommentInputStartListener, ToolbarHelper.ToolBarClickListener {


    private int categoryId;
    private String categoryName;
    /**
     * Fixed collapse threshold of 110dp, converted to pixels once when the class loads, using the
     * application's display metrics rather than this activity's.
     */
    public static final int collapseOffsetPx = AndroidUtils.dp2px(MainApplication.getInstance(), 110.0F);
    private String title;
    private String intro;
    private RelativeLayout payBottomLayout;
    private long courseId;
    /**
     * Static, so all instances share it; set by showCourse from isFree and hasBrought and by
     * onFirstPayResult.
     */
    public static boolean needBuy = false;
    /**
     * Whether the shown course still has lessons to come (updateCount below totalCount); the
     * catalogue reads it to choose its count text.
     */
    public static boolean isUpdating = false;
    private View lecturerLayout;
    private TextView subscribeText;
    private ProgressBar studyProgressBar;
    private TextView studyProgressText;
    private TextView continueButton;
    private View subscribeLayout;
    private ImageView subscribeIcon;
    private TextView personCountText;
    private TextView buyButton;
    private AppCompatImageView playImage;
    private ShapedImageView shapedCover;
    private CollapsingToolbarLayout collapsingToolbar;
    private Toolbar toolbar;
    private String toolbarTitle;
    private AppBarLayout appBarLayout;
    private CourseAlbumContract.CoursePresenter presenter;
    private ImageView coverImage;

    private ImageView blurCover;
    /**
     * 折扣价tv
     */
    private TextView currentPriceText;
    /**
     * 标准价tv
     */
    private TextView primePriceText;
    private boolean courseDetailTracked;
    private RefreshReceiver refreshReceiver;
    /**
     * 课程详情
     */
    public CourseBean course;
    private AppCompatImageView backButton;
    private ViewPager viewPager;
    private List<TabPagerAdapter.TabInfo> tabItems;
    private TabPagerAdapter pagerAdapter;
    private TextView lecturerText;
    private TextView lessonCountText;
    private TextView titleText;
    private TextView subTitleText;
    private SmartTabLayout tabLayout;


    /**
     * 是否刚付费,等用户刷新责定成功为止
     */
    public boolean purchasePending = false;
    /**
     * Drag flag read from the "canPlayDrag" extra (default 1) and passed on unchanged to the
     * catalogue tab's arguments.
     */
    public int canPlayDrag = 1;

    /**
     * Shows the R.string.excute_buy text as a toast with a 2000 ms duration argument.
     */
    public void showExecuteBuyToast() {
        ToastUtils.showToast(CourseAlbumActivity.this, R.string.excute_buy, 2000);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_album);
        title = getIntent().getStringExtra("title");
        // -1 is the sentinel for a missing extra; the check below closes the screen in that case.
        courseId = getIntent().getLongExtra("courseId", -1L);
        canPlayDrag = getIntent().getIntExtra("canPlayDrag", 1);

        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.app_name);
        }
        // finish() only schedules the close, so onCreate returns here rather than load course -1.
        if (courseId == -1) {
            this.finish();
            return;
        }
        toolbarTitle = "";
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        subscribeText = (TextView) findViewById(R.id.tv_subscribe);
        // Runs on every header offset change and switches the toolbar between a transparent look
        // (white back arrow, no title) and a collapsed look (coloured arrow, course title).
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, int offset, State state) {
                // visible height = getHeight() + offset, where offset grows more negative as the
                // bar scrolls up; e.g. height 600px and offset -500 gives 100px, below 330px
                // (110dp at 3x density), so the title is shown.
                if (!TextUtils.isEmpty(title) && collapseOffsetPx - (appBarLayout.getHeight() + offset) > 0) {
                    // Comparing with toolbarTitle keeps the title from being reset on every scroll
                    // step once it is already shown.
                    if (!toolbarTitle.equals(title)) {
                        toolbarTitle = title;
                        getTitleBar().setTitle(toolbarTitle);
                        backButton.setImageResource(R.drawable.icon_back_left_color_7d8790_size_18);
                    }
                } else {
                    backButton.setImageResource(R.drawable.icon_back_left_color_ffffff_size_18);
                    if (!"".equals(toolbarTitle)) {
                        toolbarTitle = "";
                        getTitleBar().setTitle("");
                    }
                }
                // The comment tab exists only after showCourse built the tabs; until then this is
                // null and nothing is toggled.
                UserCommentManagementFragment subjectCommentFragment = getCommentFragment();
                // true is passed only while the header is fully expanded; any other state passes
                // false.
                if (state == State.EXPANDED) {
                    if (subjectCommentFragment != null) {
                        subjectCommentFragment.setRefreshing(true);
                    }
                } else {
                    if (subjectCommentFragment != null) {
                        subjectCommentFragment.setRefreshing(false);
                    }
                }
            }
        });

        // The presenter is built with the id from the Intent, not a restored one, since
        // onRestoreInstanceState runs after onCreate.
        presenter = new CourseAlbumPresenter(this, courseId);
        coverImage = (ImageView) findViewById(R.id.iv_cover);
        titleText = (TextView) findViewById(R.id.tv_title);
        lecturerText = (TextView) findViewById(R.id.tv_lecturer);
        subTitleText = (TextView) findViewById(R.id.tv_sub_title);
        lessonCountText = (TextView) findViewById(R.id.tv_lesson_count);
        blurCover = (ImageView) findViewById(R.id.iv_cover_blur);
        lecturerLayout = findViewById(R.id.layout_lecturer);
        studyProgressBar = (ProgressBar) findViewById(R.id.pb_study);
        studyProgressText = (TextView) findViewById(R.id.tv_study_progress);
        continueButton = (TextView) findViewById(R.id.tv_continue);
        subscribeLayout = findViewById(R.id.layout_subscribe);
        subscribeIcon = (ImageView) findViewById(R.id.tv_ic_sub);

        payBottomLayout = (RelativeLayout) findViewById(R.id.pay_bottom_layout);//底部付费布局
        shapedCover = (ShapedImageView) findViewById(R.id.shapedImageView4);
        playImage = (AppCompatImageView) findViewById(R.id.play_imag);

        buyButton = (TextView) findViewById(R.id.add_buy);
        currentPriceText = (TextView) findViewById(R.id.currentPrice);//打折后的价格
        primePriceText = (TextView) findViewById(R.id.lastPrice);//原价
        personCountText = (TextView) findViewById(R.id.already_count);

        subscribeLayout.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);

        ToolbarHelper toolbarHelper = getTitleBar();
        toolbarHelper.showActionBar();
        toolbarHelper.setListener(this);

        // The back button lives in the custom view supplied by ToolbarHelper; the offset listener
        // above swaps its icon, and that listener's callbacks arrive after this assignment.
        backButton = (AppCompatImageView) getTitleBar().getCustomView().findViewById(R.id.back);
        backButton.setImageResource(R.drawable.icon_back_left_color_ffffff_size_18);


        presenter.destroy();

        SimpleTrackHelper.Companion.getInstance().pageBrowser(title);

        // Registers this activity as the pay-success listener, so onFirstPayResult is called when
        // a purchase finishes.
        PayCallbackRegistry.getInstance().setPaySuccessListener(this);

        // Registered only when courseId is valid; onDestroy checks refreshReceiver for null
        // because the early-return path above never registers it.
        registerRefreshReceiver();

    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * 付成功后刷新
     */
    public void refreshAfterPay() {
        purchasePending = true;
        SystemClock.sleep(500);
        presenter.loadCourseDetailSilently();
    }

    @Nullable
    private UserCommentManagementFragment getCommentFragment() {
        // Only a full three-tab list has a comment tab, always at index 2; the TabInfo keeps a
        // cached reference that may be empty if the fragment was never created.
        if (tabItems != null && tabItems.size() == 3) {
            TabPagerAdapter.TabInfo commentTabInfo = tabItems.get(2);
            Fragment commentFragment = commentTabInfo.cachedFragment == null ? null : commentTabInfo.cachedFragment.get();
            if (commentFragment instanceof UserCommentManagementFragment) {
                return (UserCommentManagementFragment) commentFragment;
            }
        }
        return null;
    }


    @Override
    public void showStatus(int statusFlag, int source, String code, View.OnClickListener retryListener) {
        // Flag 11 swaps the content frame for the download fragment; any other flag shows the
        // network error page with the given retry listener.
        if (statusFlag == 11) {
            showDownloadFragment();
        } else {
            showNetworkError(retryListener);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, so these values only update the fields; the presenter keeps the id
        // it was built with.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            courseId = savedInstanceState.getLong("courseId");
        }
        super.onRestoreInstanceState(savedInstanceState);
    }


    @Nullable
    public CourseBean getCurrentCourse() {
        return course;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to this screen from the background asks the presenter to refresh, so the
        // progress and subscription shown are re-read.
        presenter.refresh();
    }

    @Override
    public void onToolBarViewClick(View view) {
        onBackPressed();
    }

    @Override
    public void attach(CourseAlbumContract.CoursePresenter presenter) {
        this.presenter = presenter;
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("title", title);
        outState.putLong("courseId", courseId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Set by markStudied so updateStudyProgress shows "studied 0/total" rather than "not studied"
     * while firstPlay is still 1.
     */
    boolean hasStudied = false;

    /**
     * Needs course to be loaded, since the text is built from course.totalCount.
     */
    public void markStudied() {
        this.hasStudied = true;

        studyProgressText.setText("已学习0" + "/" + course.totalCount);
        continueButton.setText("继续学习");

    }

    public void updateStudyProgress() {
        // Rounds progress up, e.g. 99.2 becomes 100, which is then shown as finished; for a course
        // with firstPlay 1 the bar still gets this value.
        int progressPercent = (int) Math.ceil(course.progress);

        // firstPlay 1 means no recorded play yet, so the text depends only on
        // hasBrought-independent hasStudied, not on learntCount.
        if (course.firstPlay == 1) {
            if (hasStudied) {
                studyProgressText.setText("已学习0" + "/" + course.totalCount);
                continueButton.setText("继续学习");
            } else {
                continueButton.setText("开始学习");
                studyProgressText.setText("未学习");
            }
        } else {
            continueButton.setText("继续学习");
            // A learnt count above the total also counts as finished; e.g. learntCount 3,
            // totalCount 10, progress 30.0 shows "已学习3/10" and sets the bar to 30.
            if (progressPercent == 100 || course.learntCount > course.totalCount) {
                studyProgressText.setText("已学完");
            } else {
                studyProgressText.setText("已学习" + course.learntCount + "/" + course.totalCount);
            }

        }
        studyProgressBar.setProgress(progressPercent);
    }

    @Override
    public void showCourse(final CourseBean currentCourse) {
        if (currentCourse == null) {
            return;
        }
        course = currentCourse;
        // e.g. updateCount 8 and totalCount 12 gives true; equal counts give false.
        isUpdating = course.updateCount < course.totalCount;
        updateStudyProgress();

        if (purchasePending) {
            return;
        }
        // isFree 0 with hasBrought 0 needs a purchase, isFree 0 with any other hasBrought does
        // not, isFree 1 never does; any other isFree leaves the shared static value from the
        // previous course.
        if (course.isFree == 0) {//0代表付费
            if (course.hasBrought == 0) {//0代表学员未购买
                needBuy = true;
            } else {
                needBuy = false;//1代表学员已购买
            }
        } else if (course.isFree == 1) {//1代表免费
            needBuy = false;
        }
        System.out.println("needBuyneedBuy   " + needBuy);
        updateBottomBar(needBuy);

        // The course-detail event is recorded once per activity instance, on the first full
        // showCourse.
        if (!courseDetailTracked) {
            courseDetailTracked = true;
            // 统计
            SimpleTrackHelper.Companion.getInstance().recordStartCourseDetailPage(String.valueOf(currentCourse.courseId), currentCourse.isVip == 1, currentCourse.isFree == 1);
        }
        toolbarTitle = currentCourse.title;


        // Tabs are built only when tabItems is null, i.e. on the first call or after
        // onFirstPayResult or RefreshReceiver cleared it; later loads keep the existing tabs and
        // catalogue title.
        if (tabItems == null) {
            tabItems = new ArrayList<>();
            tabItems.add(new TabPagerAdapter.TabInfo(CourseIntroFragment.class, "简介"));

            int type;
            // Maps mediaType 1, 2, 3 to catalogue types 20001, 20002, 20003; any other value gives
            // 0, which still uses the list catalogue below.
            switch (currentCourse.mediaType) {
                case 1:
                    type = 20001;
                    break;
                case 2:
                    type = 20002;
                    break;
                case 3:
                    type = 20003;
                    break;
                default:
                    type = 0;
                    break;
            }

            Bundle argument = new Bundle();
            argument.putLong("courseId", courseId);
            argument.putInt("type", type);
            argument.putInt("canPlayDrag", canPlayDrag);

            // Type 20003 (mediaType 3) gets the live catalogue; the tab title carries updateCount,
            // e.g. 12 published lessons gives "目录(12)".
            if (type == 20003) {
                tabItems.add(new TabPagerAdapter.TabInfo(LiveCategoryFragment.class,
                        String.format(Locale.getDefault(), "目录(%d)", course.updateCount), argument));
            } else {
                tabItems.add(new TabPagerAdapter.TabInfo(ListLessonCategoryFragment.class,
                        String.format(Locale.getDefault(), "目录(%d)", course.updateCount), argument));
            }
            Bundle commentArguments = new Bundle();
            // The comment fragment reads the resource id and type under these full key strings, so
            // they must stay in step with that fragment.
            commentArguments.putLong("com.ximalaya.xmlyeducation.pages.usercomment.UserCommentFragment.ARG_KEY_LONG_RESOURCE_ID", courseId);
            commentArguments.putInt("com.ximalaya.xmlyeducation.pages.usercomment.UserCommentFragment.ARG_KEY_LONG_RESOURCE_TYPE", ResourceType.Course.INSTANCE.getValue());
            tabItems.add(new TabPagerAdapter.TabInfo(UserCommentManagementFragment.class, "评论", commentArguments));

            pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabItems);
            viewPager = (ViewPager) findViewById(R.id.viewpager);
            viewPager.setAdapter(pagerAdapter);
            tabLayout = (SmartTabLayout) findViewById(R.id.viewpagertab);
            tabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {
                @Override
                public View createTabView(ViewGroup container, int position, android.support.v4.view.PagerAdapter adapter) {
                    LayoutInflater inflater = LayoutInflater.from(container.getContext());
                    View tab = inflater.inflate(R.layout.layout_tab_course_detail, null, false);
                    TextView titleView = (TextView) tab.findViewById(R.id.tv_title);
                    titleView.setText(adapter.getPageTitle(position));
                    // Tab 0 always hides its tag icon, tab 1 shows it only for mediaType 2, and
                    // every other case keeps the layout's own visibility.
                    if (position == 0) {
                        tab.findViewById(R.id.tv_ic_tag).setVisibility(View.GONE);
                    } else if (position == 1 && currentCourse.mediaType == 2) {
                        tab.findViewById(R.id.tv_ic_tag).setVisibility(View.VISIBLE);
                    }
                    return tab;
                }
            });
            tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    highlightTab(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            tabLayout.setViewPager(viewPager);
            // Opens on the catalogue tab; highlightTab is called directly because the page
            // listener does not mark the starting tab.
            viewPager.setCurrentItem(1);
            highlightTab(1);
        }


        // Image loading is skipped once the activity is destroyed, where Glide.with would refuse
        // it.
        if (!isDestroyed()) {

            RequestManager requestManager = Glide.with(CourseAlbumActivity.this);

            coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentCourse.bigCover != null) {
                        ImagePickerController.previewImage(CourseAlbumActivity.this, currentCourse.bigCover);
                    }
                }
            });

            // Flat colour placeholders are set first, so a failed or slow load leaves a plain
            // background rather than a stale image.
            blurCover.setImageDrawable(new ColorDrawable(ActivityCompat.getColor(this, R.color.color_40_191f25)));

            coverImage.setImageDrawable(new ColorDrawable(ActivityCompat.getColor(this, R.color.color_f2f2f2)));
            requestManager.asBitmap().load(currentCourse.bigCover).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull final Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    // The bitmap is posted to the UI thread for the sharp cover, while the blur
                    // runs on the IO runner and posts its own result back, so the blur never
                    // blocks the UI.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            coverImage.setImageBitmap(resource);
                        }
                    });
                    IoTaskRunner.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            final Bitmap bitmap = BlurHelper.blur(MainApplication.getInstance(), resource, 10, 40);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    blurCover.setImageBitmap(bitmap);
                                }
                            });
                        }
                    });

                }
            });
        }

        intro = currentCourse.intro;
        // The server title replaces the Intent title here, so the collapsed toolbar shows it from
        // now on.
        title = currentCourse.title;
        categoryId = currentCourse.categoryId;
        categoryName = currentCourse.categoryName;


        titleText.setText(currentCourse.title);
        subTitleText.setText(currentCourse.subTitle);
        lecturerText.setText(currentCourse.lecturer + " | " + currentCourse.lecturerIntro);
        lessonCountText.setText("共" + currentCourse.totalCount + "集");
        updateSubscribeState(currentCourse.subRel);
    }

    @Override
    public void showSubscribed() {
        course.subRel = false;
        updateSubscribeState(false);
        ToastUtils.showToast(MainApplication.getInstance(), "订阅失败", Toast.LENGTH_SHORT);
    }

    @Override
    public void showUnsubscribed() {
        course.subRel = true;
        updateSubscribeState(true);
        ToastUtils.showToast(MainApplication.getInstance(), "取消订阅失败", Toast.LENGTH_SHORT);
    }

    @Override
    public void showCachedData() {
        ToastUtils.showToast(this);
    }

    @Override
    public void showVip(boolean isVip) {

    }

    /**
     * Continues from the latest saved lesson record for this course. It hands the lesson to the
     * list catalogue's playLesson, and does nothing if that fragment has not been created by the
     * adapter.
     */
    private void continueLearning() {
        PlaybackStats stats = ResourceManager.getInstance().getLatestLessonRecord(courseId);
        LessonBean lesson = null;
        // With no record, lesson stays null and null is passed to startLesson. The record's
        // lessonId and courseId are copied into the lesson.
        if (stats != null) {
            lesson = new LessonBean();
            lesson.lessonId = stats.getLessonId();
            lesson.courseId = stats.getCourseId();
        }

        // Compares mediaType itself with 20003, not the mapped catalogue type computed in
        // showCourse.
        if (course.mediaType != 20003) {
            ListLessonCategoryFragment catelessonFragment = (ListLessonCategoryFragment) pagerAdapter.getFragmentByClass(ListLessonCategoryFragment.class);
            if (catelessonFragment != null) {
                catelessonFragment.playLesson(lesson);
            }
        }
    }

    /**
     * Recolours all three tabs and, on each call, resets the third tab's click listener. Positions
     * outside 0..2 are ignored; the loop assumes exactly three tab views exist.
     */
    private void highlightTab(int position) {
        if (position < 0 || position > 2) {
            return;
        }
        for (int i = 0; i <= 2; i++) {
            View tab = tabLayout.getTabAt(i);
            // Weight 1 with width 0 splits the row evenly, so each of the three tabs takes a third
            // of the width.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tab.getLayoutParams();
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.weight = 1;
            layoutParams.width = 0;
            tab.setLayoutParams(layoutParams);
            TextView titleView = (TextView) tab.findViewById(R.id.tv_title);
            if (position != i) {
                titleView.setTextColor(getResources().getColor(R.color.color_333333));
            } else {
                titleView.setTextColor(getResources().getColor(R.color.main_c1));
            }
            // The comment tab's click also sends a local "action.comment.refresh" broadcast and
            // collapses the header with animation, in addition to switching pages.
            if (i == 2) {
                tab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ViewPager viewPager = CourseAlbumActivity.this.viewPager;

                        if (null != viewPager) {
                            viewPager.setCurrentItem(2, true);
                        }
                        //发送广播到第三个tab，触发subjectCommentFragment的刷新函数
                        Intent intent = new Intent();
                        intent.setAction("action.comment.refresh");
                        LocalBroadcastManager.getInstance(MainApplication.getInstance()).sendBroadcast(intent);

                        appBarLayout.setExpanded(false, true);
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_subscribe:
                // The flag and button flip before the request is sent; showSubscribed and
                // showUnsubscribed flip them back if the presenter reports a failure.
                if (course.subRel) {
                    course.subRel = false;
                    updateSubscribeState(false);
                    presenter.unsubscribeCourse();
                } else {
                    course.subRel = true;
                    updateSubscribeState(true);
                    presenter.subscribeCourse();
                }
                SimpleTrackHelper.Companion.getInstance().recordSubscribeCourse(String.valueOf(course.courseId), course.isVip == 1, course.isFree == 1, course.subRel);
                // Records 1 for a new subscription and 2 for a cancellation, read from subRel
                // after the flip.
                SimpleTrackHelper.Companion.getInstance().subscribeCourse(String.valueOf(course.courseId), course.subRel ? 1 : 2);
                break;
            case R.id.tv_continue:
                continueLearning();
                break;
            // No listener for tv_ad is set in this class, so this branch runs only if some other
            // code registers this activity on that view.
            case R.id.tv_ad://限时免费vip
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://common_web"));
                intent.putExtra("url", AppHelper.getTrialVipUrl());
                startActivity(intent);
                SimpleTrackHelper.Companion.getInstance().recordClickBannerGetTempMemberShip();
                break;
            case R.id.add_buy://	确认付费
                Intent buyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://course_album_pay"));
                buyIntent.putExtra("courseId", course.courseId);
                buyIntent.putExtra("courseTitle", course.title);
                buyIntent.putExtra("courseSpeaker", course.lecturer);
                buyIntent.putExtra("coursePrice", course.price);
                buyIntent.putExtra("coursePrePrice", course.primePrice);
                buyIntent.putExtra("course_image_url", course.bigCover);
                buyIntent.putExtra("request_activitys", 1);
                startActivity(buyIntent);
                break;
        }
    }

    /**
     * Subscribed shows gray "已订阅" with no icon; unsubscribed shows the icon on a blue "订阅" button.
     */
    private void updateSubscribeState(boolean isSubscribe) {
        if (isSubscribe) {
            subscribeIcon.setVisibility(View.GONE);
            subscribeText.setText("已订阅");
            subscribeLayout.setBackground(getResources().getDrawable(R.drawable.shape_semi_round_gray));
        } else {
            subscribeIcon.setVisibility(View.VISIBLE);
            subscribeText.setText("订阅");
            subscribeLayout.setBackground(getResources().getDrawable(R.drawable.shape_semi_round_blue));
        }
    }


    /**
     * Replaces the content frame with a ResourceDownFragment; commitAllowingStateLoss lets this
     * run even after the state has been saved, at the cost of the change possibly not being
     * restored.
     */
    private void showDownloadFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        ResourceDownFragment downLiveFragment = ResourceDownFragment.newInstance(true);
        fragmentTransaction.replace(getContentFrameId(), downLiveFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public CourseBean getCourse() {
        return course;
    }

    /**
     * Shows the network error page in the content frame. Its retry button first removes that page
     * and then runs the caller's retry listener, if one was given.
     */
    private void showNetworkError(final View.OnClickListener retryListener) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        BaseStatusFragment errorStatusFragment = BaseStatusFragment.newInstance(R.layout.fragment_network_error, true);

        final BaseStatusFragment finalErrorStatusFragment = errorStatusFragment;
        errorStatusFragment.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeStatusFragment(finalErrorStatusFragment);
                if (retryListener != null) {
                    retryListener.onClick(v);
                }
            }
        });

        fragmentTransaction.replace(getContentFrameId(), errorStatusFragment);
        fragmentTransaction.commitAllowingStateLoss();

    }


    /**
     * After removing the status page it calls presenter.destroy(), the same call onCreate makes
     * once the views are wired.
     */
    private void removeStatusFragment(BaseStatusFragment statusFragment) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.remove(statusFragment);
        fragmentTransaction.commitAllowingStateLoss();
        presenter.destroy();
    }

    @Override
    public void onCommentInputStart() {
        findView(View.INVISIBLE);
    }


    /**
     * Expands the header when comments become enabled and collapses it when they are disabled,
     * animated in both cases.
     */
    @Override
    public void onCommentEnabledChanged(boolean enabled) {
        appBarLayout.setExpanded(enabled, true);
    }


    /**
     * 更新底部布局
     */
    public void updateBottomBar(boolean needBuy) {
        updatePriceViews();
        if (needBuy) {
            //显示付费布局
            payBottomLayout.setVisibility(View.VISIBLE);
            subscribeLayout.setVisibility(View.GONE);
            shapedCover.setVisibility(View.GONE);
            lessonCountText.setVisibility(View.GONE);
            studyProgressText.setVisibility(View.GONE);
            studyProgressBar.setVisibility(View.GONE);
            playImage.setVisibility(View.GONE);
            studyProgressText.setVisibility(View.GONE);
            continueButton.setVisibility(View.GONE);
        } else {
            if (course.mediaType == 3) {//视频直播
                continueButton.setVisibility(View.GONE);
                playImage.setVisibility(View.GONE);
                studyProgressBar.setVisibility(View.GONE);
                studyProgressText.setVisibility(View.GONE);
            } else {
                payBottomLayout.setVisibility(View.GONE);
                subscribeLayout.setVisibility(View.VISIBLE);//右边订阅布局
                shapedCover.setVisibility(View.VISIBLE);
                lessonCountText.setVisibility(View.VISIBLE);
                studyProgressText.setVisibility(View.VISIBLE);
                studyProgressBar.setVisibility(View.VISIBLE);
                playImage.setVisibility(View.VISIBLE);
                studyProgressText.setVisibility(View.VISIBLE);
                continueButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 刷新价格布局
     */
    public void updatePriceViews() {
        // Needs course to be loaded; the original price is hidden when primePrice is 0, but its
        // strike-through and text are still set.
        currentPriceText.setText("¥" + course.price);
        if (course.primePrice == 0) {
            primePriceText.setVisibility(View.GONE);
        } else {
            primePriceText.setVisibility(View.VISIBLE);
        }
        primePriceText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        primePriceText.setText("¥" + course.primePrice);
        // %d is filled from personCount using the default locale of String.format.
        personCountText.setText(String.format("已有%d人加入了学习", course.personCount));
    }

    @Override
    public void onFirstPayResult(boolean isSuccess) {
        System.out.println("isSuccess    CourseAlbumActivity  " + isSuccess);
        if (isSuccess) {
            needBuy = false;
            SystemClock.sleep(200);
            purchasePending = false;
            tabItems = null;
            presenter.destroy();
        } else {
            needBuy = true;
        }
    }


    /**
     * Registers with the system, not LocalBroadcastManager, for "liveCallbackRefresh"; onDestroy
     * unregisters it.
     */
    public void registerRefreshReceiver() {
        refreshReceiver = new RefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("liveCallbackRefresh");
        registerReceiver(refreshReceiver, filter);
    }

    /**
     * Each matching broadcast drops the tab list and calls presenter.destroy(), so the tabs are
     * rebuilt on the next showCourse.
     */
    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("hulalall    接收到广播了");
            tabItems = null;
            presenter.destroy();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
        }
    }

    /**
     * The container that showDownloadFragment, showNetworkError and removeStatusFragment replace
     * or clear.
     */
    private int getContentFrameId() {
        return R.id.frame_content;
    }


}
