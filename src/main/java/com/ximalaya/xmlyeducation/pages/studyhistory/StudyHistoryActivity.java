/*
 * Hosts a two-tab study history screen, courses at index 0 and books at index 1, in a ViewPager
 * joined to a SmartTabLayout. Each tab title shows a count that the tab fragments push back
 * through setCourseCount and setBookCount. The page listener colors the selected title, and
 * onResume lets an ACTION_VIEW intent with a "_fragment" extra pick which tab to show. onCreate
 * has to finish building the tabs before the count setters or onResume can use tabLayout or
 * viewPager.
 */
package com.ximalaya.xmlyeducation.pages.studyhistory;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseTabLoaderActivity;
import com.ximalaya.xmlyeducation.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.xmlyeducation.widgets.TabPagerAdapter;
import com.ximalaya.xmlyeducation.widgets.ToolbarHelper;

import java.util.ArrayList;
import java.util.List;

public class StudyHistoryActivity extends BaseTabLoaderActivity implements ToolbarHelper.ToolBarClickListener {


    public boolean isOpenPlaying = true;
    private ViewPager viewPager;
    private TabPagerAdapter tabAdapter;
    private List<TabPagerAdapter.TabInfo> tabs;
    private SmartTabLayout tabLayout;
    /**
     * Counts start at 0, so a title reads "课程 (0)" until the fragment reports its record count.
     */
    private long courseCount = 0;
    private long bookCount = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_normal_tab_template);
        ToolbarHelper toolbarHelper = getTitleBar();
        toolbarHelper.showActionBar();
        toolbarHelper.setListener(this);
        toolbarHelper.setTitleRes(R.string.text_learn_note);

        tabs = new ArrayList<>();
        // One bundle is shared by both tabs; it stays null unless the intent carries a from-page,
        // in which case the from-page is copied into it for the fragments.
        Bundle bundle = null;
        Intent intent = getIntent();
        String fromPage;
        if (intent != null && (fromPage = SimpleTrackHelper.Companion.getFromPageFromIntent(intent)) != null) {
            bundle = new Bundle();
            SimpleTrackHelper.Companion.setFromPageToBundle(fromPage, bundle);
        }
        // Tab order is fixed: index 0 is courses and index 1 is books, which the count setters,
        // onPageSelected and onResume all rely on.
        tabs.add(new TabPagerAdapter.TabInfo(StudyTabCourseFragment.class, "课程", bundle));
        tabs.add(new TabPagerAdapter.TabInfo(StudyTabBookFragment.class, "书籍", bundle));

        tabAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(tabAdapter);

        tabLayout = (SmartTabLayout) findViewById(R.id.viewpagertab);
        // The provider must be set before setViewPager, because the tab views are built from it at
        // that point; each title is the page title plus the current count in parentheses.
        tabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {
                                       @Override
                                       public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                                           LayoutInflater inflater = LayoutInflater.from(container.getContext());
                                           View tabView = inflater.inflate(R.layout.layout_tab_course_detail_item, container, false);
                                           if (position == 0) {
                                               ((TextView) tabView.findViewById(R.id.tv_title)).setText(adapter.getPageTitle(position) + " (" + courseCount + ")");
                                           } else if (position == 1) {
                                               ((TextView) tabView.findViewById(R.id.tv_title)).setText(adapter.getPageTitle(position) + " (" + bookCount + ")");
                                           }
                                           return tabView;
                                       }
                                   }
        );
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Selecting a page paints its title main_c1 and the other title color_333333; only
                // positions 0 and 1 exist, so else means the book tab.
                if (position == 0) {
                    ((TextView) tabLayout.getTabAt(0).findViewById(R.id.tv_title)).setTextColor(getResources().getColor(R.color.main_c1));
                    ((TextView) tabLayout.getTabAt(1).findViewById(R.id.tv_title)).setTextColor(getResources().getColor(R.color.color_333333));
                } else {
                    ((TextView) tabLayout.getTabAt(0).findViewById(R.id.tv_title)).setTextColor(getResources().getColor(R.color.color_333333));
                    ((TextView) tabLayout.getTabAt(1).findViewById(R.id.tv_title)).setTextColor(getResources().getColor(R.color.main_c1));
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Linking the pager comes last so the custom tab views and the page listener are already
        // in place.
        tabLayout.setViewPager(viewPager);
    }

    @Override
    public void onToolBarViewClick(View v) {
        onBackPressed();
    }

    /**
     * Assumes onCreate has run, since it reads tab 0 from tabLayout; only the stored count changes
     * if the title view is missing.
     */
    public void setCourseCount(long courseCount) {
        this.courseCount = courseCount;
        TextView tv = (TextView) tabLayout.getTabAt(0).findViewById(R.id.tv_title);
        if (tv != null) {
            tv.setText("课程 (" + this.courseCount + ")");
        }
    }

    public void setBookCount(long bookCount) {
        this.bookCount = bookCount;
        TextView tv = (TextView) tabLayout.getTabAt(1).findViewById(R.id.tv_title);
        if (tv != null) {
            tv.setText("书籍 (" + this.bookCount + ")");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        // Only ACTION_VIEW intents are checked; "_fragment" must hold a Class, and a wrong type
        // ends in the catch block instead of crashing.
        if(intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
            try {
                Class<?> fragmentClass = (Class<?>) intent.getSerializableExtra("_fragment");
                if (fragmentClass != null) {
                    // "refresh" is set and "_fragment" removed on the same intent, so a later
                    // resume does not switch tabs again.
                    intent.putExtra("refresh", true);
                    intent.removeExtra("_fragment");
                    if(fragmentClass.getName().equals(StudyTabCourseFragment.class.getName())) {
                        viewPager.setCurrentItem(0);
                    }else if(fragmentClass.getName().equals(StudyTabBookFragment.class.getName())) {
                        viewPager.setCurrentItem(1);
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
