/*
 * Displays one live course: it reads the course id and title from the launching Intent, creates a
 * presenter that requests the first page, and, once the course arrives, builds a two-tab pager
 * holding the lesson list and the comment list. An app-bar offset listener swaps the toolbar title
 * and back icon around a collapse threshold and passes the expanded state to the comment
 * fragment's refreshing flag. Load failures replace the list container with a resource-down page
 * or a network-error page with retry, and selection callbacks fill the start-study and live-time
 * texts.
 */
package com.ximalaya.xmlyeducation.pages.discover.live.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.AndroidUtils;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseLoaderActivity;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.bean.live.LiveListBean;
import com.ximalaya.xmlyeducation.bean.usercommon.ResourceType;
import com.ximalaya.xmlyeducation.pages.common.BaseStatusFragment;
import com.ximalaya.xmlyeducation.pages.common.ResourceDownFragment;
import com.ximalaya.xmlyeducation.pages.coursealbum.AppBarStateChangeListener;
import com.ximalaya.xmlyeducation.pages.discover.live.LiveSelectionListener;
import com.ximalaya.xmlyeducation.pages.discover.live.fragment.LiveCourseTadFragment;
import com.ximalaya.xmlyeducation.pages.usercomment.UserCommentManagementFragment;
import com.ximalaya.xmlyeducation.pages.usercomment.helper.CommentReplyHelper;
import com.ximalaya.xmlyeducation.utils.ToastUtils;
import com.ximalaya.xmlyeducation.widgets.TabPagerAdapter;
import com.ximalaya.xmlyeducation.widgets.ToolbarHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LiveCourseActivity extends BaseLoaderActivity implements View.OnClickListener,
        LiveSelectionListener,
        LiveCourseContract.LiveCourseView,
        CommentReplyHelper.OnCommentEnabledListener,
        CommentReplyHelper.OnCommentInputStartListener, ToolbarHelper.ToolBarClickListener {

    /**
     * appbar可见高度小于collapseThresholdPx时，toolbar显示标题
     */
    public static final int collapseThresholdPx = AndroidUtils.dp2px(MainApplication.getInstance(), 110.0F);

    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private Toolbar toolbar;
    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    private AppCompatImageView backButton;
    private AppCompatTextView titleText;

    private AppCompatTextView startStudyText;
    private AppCompatTextView studyProgressText;

    private LiveCourseContract.LiveCoursePresenter presenter;
    private TabPagerAdapter pagerAdapter;
    private List<TabPagerAdapter.TabInfo> tabItems;

    /**
     * Title written to the toolbar once the app bar collapses past the threshold; an empty value
     * turns the collapsed title off, because the listener checks it first.
     */
    private String defaultTitle = "课程详情";
    private long courseId;
    private String title;
    /**
     * Mirrors the text last written to the toolbar so the listener calls setTitle only when the
     * value changes. Starting equal to defaultTitle means a collapse before the course loads does
     * not write it; showCourse empties it so the next collapse does.
     */
    private String toolbarTitle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_course_list);
        // Long.valueOf throws NumberFormatException when the courseId extra is missing or not a
        // decimal number, so callers must pass it as a numeric string.
        courseId = Long.valueOf(getIntent().getStringExtra("courseId"));
        title = getIntent().getStringExtra("title");
        toolbarTitle = "课程详情";

        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tabLayout = (SmartTabLayout) findViewById(R.id.viewpagertab);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        startStudyText = findViewById(R.id.start_study);
        studyProgressText = findViewById(R.id.study_progress);
        titleText = findViewById(R.id.title_text);

        // The presenter's constructor calls attach on this activity, which assigns the same
        // instance to presenter again.
        presenter = new LiveCoursePresenterImpl(this);

        // The back icon must be found before setupAppBarListener runs, since every offset callback
        // swaps its image; the white drawable matches the expanded state.
        backButton = (AppCompatImageView) getTitleBar().getCustomView().findViewById(R.id.back);
        backButton.setImageResource(R.drawable.icon_back_left_color_ffffff_size_18);
        setupAppBarListener();

        ToolbarHelper titleBarHelper = getTitleBar();
        titleBarHelper.showActionBar();
        titleBarHelper.setListener(this);

        // Requests page 0 with 10 rows; the presenter shows loading first and later calls
        // showCourse or showStatus on the main thread.
        presenter.loadCourse(0, 10, courseId);
    }

    @Override
    public void onToolBarViewClick(View view) {
        onBackPressed();
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    /**
     * 内容加载
     */
    @Override
    public void showCourse(LiveListBean course) {
        // A null course is ignored, leaving the current loading or status view in place.
        if (course == null) {
            return;
        }
        // Emptying the tracked title lets the next collapse past the threshold write defaultTitle
        // to the toolbar.
        toolbarTitle = "";

        titleText.setText(title);

        // Tabs are built only on the first non-null course; later calls refresh only the header
        // title, so the pager and its fragments are not rebuilt.
        if (tabItems == null) {
            tabItems = new ArrayList<>();
            Bundle args = new Bundle();
            args.putLong("courseId", courseId);
            args.putInt("type", 20002);
            // Tab 0 is the lesson list for this course; the count in its label is the fixed number
            // 10, not a value read from the loaded course.
            tabItems.add(new TabPagerAdapter.TabInfo(
                    LiveCourseTadFragment.class,
                    String.format(Locale.getDefault(), "课程目录(%d)", 10),
                    args));
            //评论功能
            Bundle commentArgs = new Bundle();
            // The resource id and type are passed under these full key strings, so they must match
            // the keys the comment fragment looks up; the type is the course resource type.
            commentArgs.putLong("com.ximalaya.xmlyeducation.pages.usercomment.UserCommentFragment.ARG_KEY_LONG_RESOURCE_ID", courseId);
            commentArgs.putInt("com.ximalaya.xmlyeducation.pages.usercomment.UserCommentFragment.ARG_KEY_LONG_RESOURCE_TYPE", ResourceType.Course.INSTANCE.getValue());
            tabItems.add(new TabPagerAdapter.TabInfo(
                    UserCommentManagementFragment.class,
                    "评论",
                    commentArgs));
            pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabItems);
            viewPager = (ViewPager) findViewById(R.id.viewpager);
            viewPager.setAdapter(pagerAdapter);
            tabLayout = (SmartTabLayout) findViewById(R.id.viewpagertab);
            tabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {
                @Override
                public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                    // Each tab is inflated from the course-detail tab layout and labelled with the
                    // adapter's page title for that position.
                    View view = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_tab_course_detail, null, false);
                    ((TextView) view.findViewById(com.ximalaya.ting.android.xmplaysdk.video.R.id.tv_title)).setText(adapter.getPageTitle(position));
                    return view;
                }
            });

            // 标签文字颜色跟随页面切换
            tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    updateTabStyle(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }
            });

            // Attaching the pager creates the tab views from the provider above, so the provider
            // and listener are set first, and updateTabStyle, which reads those tab views, runs
            // afterwards.
            tabLayout.setViewPager(viewPager);
            // 默认首页
            viewPager.setCurrentItem(0);
            updateTabStyle(0);
        }
    }

    /**
     * Gives both tabs equal width and colours the selected one; positions outside 0..1 are
     * ignored. For position 1, tab 0 gets color_333333 and tab 1 gets main_c1. The loop is fixed
     * at two tabs, so it relies on showCourse having added exactly two.
     */
    private void updateTabStyle(int position) {
        if (position < 0 || position > 1) {
            return;
        }
        for (int i = 0; i <= 1; i++) {
            final View tabView = tabLayout.getTabAt(i);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabView.getLayoutParams();
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.weight = 1;
            layoutParams.width = 0;
            tabView.setLayoutParams(layoutParams);
            TextView titleTv = tabView.findViewById(com.ximalaya.ting.android.xmplaysdk.video.R.id.tv_title);
            if (position != i) {
                titleTv.setTextColor(getResources().getColor(R.color.color_333333));
            } else {
                titleTv.setTextColor(getResources().getColor(R.color.main_c1));
            }
            if (1 != i) {
                continue;
            }
            // Only the comment tab (index 1) gets this click handler, and each call sets it again,
            // replacing the previous one. A click sends the local action.comment.refresh broadcast
            // and collapses the app bar with animation.
            tabView.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(2, true);
                    }
                    Intent intent = new Intent();
                    intent.setAction("action.comment.refresh");
                    LocalBroadcastManager.getInstance(MainApplication.getInstance()).sendBroadcast(intent);
                    appBarLayout.setExpanded(false, true);
                }
            });
        }
    }

    /**
     * 错误页面
     */
    @Override
    public void showStatus(int status, int errorCode, String errorMsg, View.OnClickListener retryListener) {
        // Status 11 is what the presenter sends for ret -2001 and leads to the resource-down page;
        // every other status, such as 10, shows the network-error page.
        if (status == 11) {
            showResourceDownPage();
        } else {
            // 网络异常
            showNetworkError(retryListener);
        }
    }

    private void showResourceDownPage() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        ResourceDownFragment fragment = ResourceDownFragment.newInstance(true);
        // Both status pages replace whatever is in the live_list_all container.
        // commitAllowingStateLoss lets the commit proceed even after the activity state has been
        // saved, where a plain commit would throw.
        transaction.replace(getListContainerId(), fragment);
        transaction.commitAllowingStateLoss();
    }

    private void showNetworkError(View.OnClickListener retryListener) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        BaseStatusFragment fragment = BaseStatusFragment.newInstance(R.layout.fragment_network_error, true);
        // The wrapper removes the error page before running the retry and tolerates a null retry
        // listener, in which case a tap only removes the page.
        View.OnClickListener listener = (View v) -> {
            removeStatusFragment(fragment);
            if (retryListener != null) {
                retryListener.onClick(v);
            }
        };
        fragment.setRetryListener(listener);
        transaction.replace(getListContainerId(), fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * 清空状态页面
     */
    private void removeStatusFragment(final BaseStatusFragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(fragment);
        transaction.commitAllowingStateLoss();
        // Runs the presenter's destroy before the wrapped retry listener is invoked.
        presenter.destroy();
    }

    @Override
    public void showCachedContent() {
        // Reached when the request failed but the presenter reports a successful cache read; only
        // a toast is shown.
        ToastUtils.INSTANCE.showToast(this);
    }

    @Override
    public void attach(LiveCourseContract.LiveCoursePresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * 监听评论状态
     */
    @Override
    public void onCommentEnabledChanged(boolean enable) {
        // Expands the app bar when comments become enabled and collapses it when they are
        // disabled, both animated.
        appBarLayout.setExpanded(enable, true);
    }

    /**
     * 开始评论
     */
    @Override
    public void onCommentInputStart() {
        findView(4);
    }

    /**
     * 监听appbar状态变化
     */
    private void setupAppBarListener() {
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, int i, State state) {
                // Visible app-bar height is getHeight() plus the offset i, which is zero or
                // negative. At density 2 the threshold is 220px. With a 600px bar, offset -420
                // leaves 180px; 220-180 = 40 > 0, so the title appears and the alternate back icon
                // is set. Offset -300 leaves 300px, the difference is negative, so the white icon
                // returns and the title clears.
                if (!TextUtils.isEmpty(defaultTitle)
                        && (collapseThresholdPx - (appBarLayout.getHeight() + i)) > 0) {

                    if (!toolbarTitle.equals(defaultTitle)) {
                        toolbarTitle = defaultTitle;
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
                // The comment fragment's refreshing flag is set to true only in the EXPANDED state
                // and to false otherwise. Nothing happens before the tabs exist or before the
                // comment fragment is created.
                UserCommentManagementFragment commentFragment = findCommentFragment();
                if (state == State.EXPANDED) {
                    if (commentFragment != null) {
                        commentFragment.setRefreshing(true);
                    }
                } else {

                    if (commentFragment != null) {
                        commentFragment.setRefreshing(false);
                    }
                }
            }
        });
    }

    /**
     * 获取评论显示器
     *
     * @return UserCommentManagementFragment
     */
    @Nullable
    private UserCommentManagementFragment findCommentFragment() {
        // Returns null unless the tab list exists and holds two entries. The instanceof check
        // also covers an empty cached reference.
        if (tabItems != null && tabItems.size() == 2) {
            Fragment fragment = tabItems.get(1).cachedFragment.get();
            if (fragment instanceof UserCommentManagementFragment) {
                return (UserCommentManagementFragment) fragment;
            }
        }
        return null;
    }

    @Override
    public void onSelected(String s, String s2) {
        // Fills the header with the two selection strings: s after the start-study label and s2
        // after the live-time label.
        startStudyText.setText("开始学习：" + s);
        studyProgressText.setText("直播时间：" + s2);
    }

    private int getListContainerId() {
        // Container that both status pages replace; it must exist in the live_course_list layout.
        return R.id.live_list_all;
    }
}
