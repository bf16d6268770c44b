/*
 * Shows a discover screen whose tabs and rolling search hints come from a presenter keyed by the
 * user's learning stage. onResume reads the stage from the account service and asks the presenter
 * to load only when the stage differs from the last one seen. The presenter calls back
 * showClassesTabs and showSearchHints. showClassesTabs puts a fixed recommend tab first, rebuilds
 * one child fragment per tab and installs a new pager adapter. Child pages register their swipe
 * layouts through addSwipeLayout, and app bar offset changes enable pull-to-refresh on the current
 * page only while the bar is fully expanded.
 */
package com.ximalaya.xmlyeducation.pages.discover;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ximalaya.ting.android.xmlyeducation.account.controller.LoginController;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseLoaderFragment;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.app.ServiceKeys;
import com.ximalaya.xmlyeducation.bean.studyclassestab.ClassesTabItem;
import com.ximalaya.xmlyeducation.bean.user.UserInfo;
import com.ximalaya.xmlyeducation.pages.discover.goodcourse.fragment.GoodCourseFragment;
import com.ximalaya.xmlyeducation.pages.discover.recommmand.RecommendFragment;
import com.ximalaya.xmlyeducation.service.account.Account;
import com.ximalaya.xmlyeducation.views.VerticalTextview;
import com.ximalaya.xmlyeducation.widgets.TitleBar;
import com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.SwipeToLoadLayout;

import java.util.ArrayList;

public class DiscoverFragment extends BaseLoaderFragment implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener,DiscoverContract.View, DiscoverHost {
    private static final String TAG = "DiscoverFragment";
    private static int visibleTabCount = 5;
    private SmartTabLayout tabLayout;
    private AppBarLayout appBarLayout;

    private RecommendFragment recommendFragment;
    private TabPagerAdapter pagerAdapter;
    private GoodCourseFragment goodCourseFragment;
    private int selectedIndex=0;

    private ViewPager viewPager;
    private RelativeLayout searchLayout;
    private RelativeLayout classesTitleLayout;
    private ImageView moreButton;
    private LinearLayout topLayout;

    private VerticalTextview noticeTextView;
    private ArrayList<String> searchHints = new ArrayList<>();

    private DiscoverContract.Presenter presenter;
    private TextView classesTitleText;
    private UserInfo userInfo = null;
    /**
     * Filled by child pages through addSwipeLayout and emptied whenever the tabs are rebuilt;
     * findSwipeLayout searches it to match a layout to the current page.
     */
    private ArrayList<SwipeToLoadLayout> swipeLayouts = new ArrayList<>();
    /**
     * Set by onPageSelected; while it is null, app bar offset changes are ignored.
     */
    private Fragment currentFragment;
    /**
     * Starts at 100, so the first onResume loads unless the user's stage id is exactly 100; later
     * resumes reload only after the stage changes.
     */
    private int lastStagesId = 100;

    /**
     * After showClassesTabs, tabItems and tabFragments are parallel lists: tabFragments[i] is the
     * page for tabItems[i], and index 0 is the recommend tab.
     */
    private ArrayList<ClassesTabItem> tabItems = new ArrayList<>();
    private ArrayList<Fragment> tabFragments = new ArrayList<Fragment>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Building the presenter here makes it register itself through attach, so presenter
        // is set before any load.
        View rootView = inflater.inflate(R.layout.fragment_find, container, false);
        presenter = new DiscoverPresenter(this);
        viewPager = rootView.findViewById(R.id.viewpager);
        tabLayout = rootView.findViewById(R.id.viewpagertab);
        searchLayout = rootView.findViewById(R.id.iv_search);
        searchLayout.setOnClickListener(this);
        moreButton = rootView.findViewById(R.id.iv_more);
        moreButton.setOnClickListener(this);
        classesTitleLayout = rootView.findViewById(R.id.classes_title);
        classesTitleLayout.setOnClickListener(this);
        topLayout = rootView.findViewById(R.id.top_layout);
        classesTitleText = rootView.findViewById(R.id.classes_title_text);
        noticeTextView = rootView.findViewById(R.id.text_gonggao);
        appBarLayout = rootView.findViewById(R.id.appbar);
        // Runs after noticeTextView is bound, because it configures that view.
        initNoticeView();
        return  rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the current user from the account service on every resume, so userInfo is set
        // before the stage check and before the click handlers and rebuildTabFragments use it.
        LoginController controller = (LoginController) MainApplication.getInstance().getService(ServiceKeys.accountKey);
        Account account = (Account) controller.getAccount();
        userInfo = account.getUserInfo();
        int stageID = userInfo.learningStagesId;
        // Example: lastStagesId is 100 and the user's stage is 7, so it records 7, updates the
        // title and loads stage 7's tabs and hints; a later resume with stage 7 skips the load.
        if (stageID != lastStagesId)    {
            lastStagesId =  stageID;
            classesTitleText.setText(userInfo.learningStagesName + "");
            presenter.loadData(userInfo.learningStagesId);
        }
        // Restarts the rolling hint only when there are at least two hints to cycle, the same rule
        // updateSearchHints uses, since onPause stops it.
        if (searchHints.size() > 1 && !noticeTextView.running) {
            noticeTextView.start();
        }

        // Added here and removed in onPause, so offset callbacks arrive only while the fragment is
        // resumed.
        appBarLayout.addOnOffsetChangedListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (noticeTextView.running) {
            noticeTextView.stop();
        }
        appBarLayout.removeOnOffsetChangedListener(this);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int index = viewPager.getCurrentItem();
        System.out.println("verticalOffset  "+ index);
        // currentFragment stays null until the first onPageSelected, which happens when the tabs
        // load.
        if (currentFragment == null) return;
        // The swipe layout is found inside the current page's view, whatever order children register in.
        SwipeToLoadLayout swipeLayout = findSwipeLayout(tabFragments.get(index).getView());
        if (swipeLayout == null) return;
        // Refresh is allowed only at offset 0, where the app bar is fully expanded; for example,
        // an offset of -40 disables it.
        swipeLayout.setRefreshEnabled(verticalOffset==0);
    }

    /**
     * Walks each registered layout's parent chain up to the root and returns the first layout that
     * is pageView or lies beneath it. Returns null when pageView is null, for example when a
     * page's view has not been created yet, or when no registered layout sits under it.
     */
    private SwipeToLoadLayout findSwipeLayout(View pageView) {
        if (pageView == null) return null;
        for (SwipeToLoadLayout layout : swipeLayouts) {
            View v = layout;
            while (v != null) {
                if (v == pageView) return layout;
                v = v.getParent() instanceof View ? (View) v.getParent() : null;
            }
        }
        return null;
    }

    @Override
    public void addSwipeLayout(SwipeToLoadLayout swipeLayout) {
        // Duplicates are kept; findSwipeLayout returns the first match.
        swipeLayouts.add(swipeLayout);
    }

    /**
     * Replaces the hint list with string copies of hotHints, adds a default hint when the server
     * list is empty, and passes the list to the rolling text view. One hint stays still, and two
     * or more start the rotation. A null list leaves searchHints empty and the text view
     * unchanged.
     */
    private void updateSearchHints(ArrayList<String> hotHints) {
        searchHints = new ArrayList<>();
        searchHints.clear();
        if (hotHints==null) return;
        for (String hintItem:hotHints) {
            searchHints.add(""+hintItem);
        }
        // An empty server list gives exactly one default hint, so the size check below returns
        // before the rotation starts.
        if (hotHints.size()==0) searchHints.add("搜索感兴趣的课程和书籍");
        noticeTextView.setTextList(searchHints);
        if (searchHints.size()==1) return;
        if (!noticeTextView.running) {
            noticeTextView.start();
        }
    }
    /**
     * Sets the rolling hint view's text style and its hold and animation times; taps on a hint are
     * accepted but do nothing.
     */
    private void initNoticeView() {
        noticeTextView.setTextStyle(14, 5, getResources().getColor(R.color.live_list_item));
        noticeTextView.setTextStillTime(3000);
        noticeTextView.setAnimTime(300);
        noticeTextView.setOnItemClickListener(new VerticalTextview.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
            }
        });
    }
    /**
     * Rebuilds tabFragments from tabItems and puts the recommend fragment at index 0. Each later
     * tab gets a new GoodCourseFragment with its categoryId as tabID, and every page carries the
     * user's stage as classesID. Clearing swipeLayouts drops the old pages' registrations, so only
     * layouts registered afterwards are searched. Needs userInfo, which onResume sets before it
     * loads.
     */
    public void rebuildTabFragments() {
        int tabCount = tabItems.size();
        tabFragments.clear();
        swipeLayouts.clear();
        // 推荐固定
        Bundle args = new Bundle();
        args.putInt("classesID", userInfo.learningStagesId);
        Fragment recommendFragment = createRecommendFragment(args);
        tabFragments.add(recommendFragment);
        // Starts at 1 because tabItems[0] is the recommend item added in showClassesTabs; for
        // example, 4 tab items give 1 recommend page and 3 course pages.
        for (int i=1;i< tabCount; i++) {
            Bundle bundle = new Bundle();
            bundle.putInt("classesID", userInfo.learningStagesId);
            ClassesTabItem tabItem = tabItems.get(i);
            bundle.putInt("tabID", tabItem.categoryId);
            Fragment goodCourseFragment = createGoodCourseFragment(bundle);
            tabFragments.add(goodCourseFragment);
        }
    }
    /**
     * Always creates a new instance, unlike createRecommendFragment, which reuses one; the
     * goodCourseFragment field ends up holding the last page made.
     */
    private Fragment createGoodCourseFragment(@Nullable Bundle args) {
        goodCourseFragment = new GoodCourseFragment();
        // Gives the page this fragment as its DiscoverHost, which is the interface that exposes
        // addSwipeLayout.
        goodCourseFragment.setParentPresenter((DiscoverHost) this);
        if (args != null) goodCourseFragment.setArguments(args);
        return goodCourseFragment;
    }
    @Nullable
    @Override
    public Context getContext() {
        // getActivity returns null while the fragment is not attached.
        return getActivity();
    }

    @Override
    public void showSearchHints(ArrayList<String> body) {
        updateSearchHints(body);
    }

    @Override
    public void showClassesTabs(ArrayList<ClassesTabItem> tabs) {
        // Inserts a recommend item with categoryId -10 at index 0 of the caller's list, copies
        // that list into tabItems, rebuilds the pages and installs a new adapter on the pager.
        tabItems.clear();
        ClassesTabItem recommendItem = new ClassesTabItem();
        recommendItem.categoryId = -10;
        recommendItem.categoryName = "推荐";
        // tabs must be non-null and modifiable; for example, server tabs [A, B] become [recommend,
        // A, B], giving three pages.
        tabs.add(0, recommendItem);
        tabItems.addAll(tabs);
        rebuildTabFragments();  // 根据 tabItems 重建 tabFragments
        if (pagerAdapter != null) {
            pagerAdapter = null;
        }
        // The adapter is built on the child fragment manager, so the pages are nested inside this
        // fragment.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
        tabLayout.setOnPageChangeListener(pageChangeListener);
        // Keeps up to 3 pages on each side of the current one alive, so nearby pages keep their
        // views and their registered swipe layouts.
        viewPager.setOffscreenPageLimit(3);
        // Selecting page 0 by hand sets currentFragment and bolds the first tab, because the pager
        // does not report its initial page.
        pageChangeListener.onPageSelected(0);
        setArguments(null);
    }

    @Override
    protected void onEmptyViewCreated(TitleBar titleBar) {
        super.onEmptyViewCreated(titleBar);
        // Removes the back and title actions from the base class's empty-state title bar.
        titleBar.removeAction("back");
        titleBar.removeAction("title");
    }

    @Override
    public void attach(DiscoverContract.Presenter presenter) {
        // Called from the DiscoverPresenter constructor, with the same instance that onCreateView
        // then assigns.
        this.presenter = presenter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes pending requests, so their results no longer reach showClassesTabs or
        // showSearchHints.
        presenter.detach();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onClick(View v) {
        int clickId = v.getId();
        switch (clickId) {
            case R.id.iv_more: {    // 更多
                // Sends the whole tab list and the current index, and starts the screen for a
                // result with request code 1022, which onActivityResult checks.
                Uri goActivityUri = Uri.parse("bily://more_class");
                Intent intent = new Intent("android.intent.action.VIEW",goActivityUri);
                intent.putParcelableArrayListExtra("listArray",tabItems);   // 传输动态数组
                intent.putExtra("tabIndex", viewPager.getCurrentItem());
                startActivityForResult(intent, 1022);
            }
            break;
            case R.id.classes_title: {
                Uri uri = Uri.parse("bily://study_class");
                Intent studyIntent =  new Intent(Intent.ACTION_VIEW, uri);
                // Sends the current and first learning stage ids; when the user comes back,
                // onResume reloads if the stage has changed.
                studyIntent.putExtra("rightID", userInfo.learningStagesId);
                studyIntent.putExtra("leftID", userInfo.firstLearningStagesId);
                studyIntent.putExtra("switch_source", "discover");
                startActivity(studyIntent);
            }
            break;
            case R.id.iv_search: {  // 搜索
                Uri uri = Uri.parse("bily://search");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Uses the hint the rolling view is showing now as the search text.
                intent.putExtra("search_content", noticeTextView.getText());
                intent.putExtra("search_hot_id", userInfo.learningStagesId);
                startActivity(intent);
            }
            break;
        }
    }

    /**
     * Tracks the current page and restyles the tab titles: the selected tab turns bold with the
     * highlight colour, and other tabs are reset to normal weight and grey only if they are still
     * bold.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            currentFragment = tabFragments.get(position);
            for (int i=0;i<tabItems.size();i++) {
                // Expects every tab view to be a TextView and one tab per tabItem.
                TextView textView = (TextView) tabLayout.getTabAt(i);
                if (position==i) {
                    textView.setTypeface(Typeface.DEFAULT_BOLD);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
                    textView.setTextColor(getResources().getColor(R.color.first_page_tab_text_color));
                } else {
                    if (textView.getTypeface().equals(Typeface.DEFAULT_BOLD)) {
                        textView.setTypeface(Typeface.DEFAULT);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
                        textView.setTextColor(getResources().getColor(R.color.color_A3A4A6));
                    }
                }
            }
        }
        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Serves pages from tabFragments and titles from tabItems by position; the page count follows
     * tabItems, so both lists must have the same length. getItem returns existing instances rather
     * than creating new ones.
     */
    private class TabPagerAdapter extends FragmentStatePagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return tabFragments.get(i);
        }
        @Override
        public int getCount() {
            return tabItems.size();
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return tabItems.get(position).categoryName;
        }
    }

    private Fragment createRecommendFragment(@Nullable Bundle args) {
        // One RecommendFragment is reused across rebuilds, and each rebuild gives it arguments
        // with the new stage id.
        if (recommendFragment == null) {
            recommendFragment = new RecommendFragment();
            recommendFragment.setRecommendView((DiscoverHost) this);
        }
        if (args != null) recommendFragment.setArguments(args);
        return recommendFragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK for request 1022, reads the chosen index from the category_id extra
        // (default 0), restyles the tabs and moves the pager there; for example, 2 selects the
        // third tab.
        if (resultCode == getActivity().RESULT_OK && requestCode==1022) {
            int tabIndex = data.getIntExtra("category_id",0);
            pageChangeListener.onPageSelected(tabIndex);
            viewPager.setCurrentItem(tabIndex,true);
        }
    }

    @Override
    public void initEmptyView() {}
    @Override
    public int getTitleBarId() {
        // Gives the base class the id of this layout's title bar view.
        return R.id.title_bar;
    }

}
