/*
 * Purchased-courses container page with a toolbar whose click goes back and a ViewPager holding a
 * single "课程" tab for AlwaysBuyTabCourseFragment. onCreate copies the from-page tracking value
 * from the launching intent into that tab's arguments and styles the tab text. onPageSelected sets
 * the selected tab's text to 18sp and the others to 14sp. onResume reads a "_fragment" class extra
 * on ACTION_VIEW intents to choose a page, then removes it.
 */
package com.ximalaya.xmlyeducation.pages.alwaysbuy;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.AndroidUtils;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseTabLoaderActivity;
import com.ximalaya.xmlyeducation.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.xmlyeducation.pages.studyhistory.StudyTabBookFragment;
import com.ximalaya.xmlyeducation.pages.studyhistory.StudyTabCourseFragment;
import com.ximalaya.xmlyeducation.widgets.TabPagerAdapter;
import com.ximalaya.xmlyeducation.widgets.ToolbarHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 已购课程Tab容器页
 */
public class BuyCourseActivity extends BaseTabLoaderActivity implements ToolbarHelper.ToolBarClickListener {

    private ViewPager viewPager;
    private SmartTabLayout tabLayout;
    private TabPagerAdapter pagerAdapter;
    private List<TabPagerAdapter.TabInfo> tabs;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_buy_tab_template);
        ToolbarHelper titleBar = getTitleBar();
        titleBar.showActionBar();
        titleBar.setListener(this);
        titleBar.setTitleRes(R.string.text_buy_course);

        tabs = new ArrayList<>();
        Intent intent = getIntent();
        // Stays null unless the intent carries a from-page value, and in that case the tab gets no
        // arguments bundle.
        Bundle argument = null;
        if (intent != null) {
            String fromPage = SimpleTrackHelper.Companion.getFromPageFromIntent(intent);
            if (fromPage != null) {
                argument = new Bundle();
                SimpleTrackHelper.Companion.setFromPageToBundle(fromPage, argument);
            }
        }

        tabs.add(new TabPagerAdapter.TabInfo(AlwaysBuyTabCourseFragment.class, "课程", argument));
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        tabLayout = (SmartTabLayout) findViewById(R.id.viewpagertab);
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The bound of 1 matches the single tab in `tabs`; adding tabs means this loop
                // bound must change too, or their text sizes will never update.
                for (int i = 0; i < 1; i++) {
                    TextView tv = (TextView) tabLayout.getTabAt(i).findViewById(R.id.custom_text);
                    if (i == position) {
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    } else {
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // SmartTabLayout creates the tab views from the pager adapter here, so getTabAt is only
        // called after this line.
        tabLayout.setViewPager(viewPager);

        // ViewPager does not call onPageSelected for the first page, so the first tab gets its
        // selected 18sp style here directly.
        TextView firstTabTextView = (TextView) tabLayout.getTabAt(0).findViewById(R.id.custom_text);
        if (firstTabTextView != null) {
            firstTabTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            firstTabTextView.setBackground(null);
            ViewGroup.LayoutParams params = firstTabTextView.getLayoutParams();
            // 71dp is converted to pixels for the current screen density.
            params.width = AndroidUtils.dp2px(this, 71);
            firstTabTextView.setLayoutParams(params);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
            try {
                // If the extra is not a Class, the cast throws; the catch below only logs it.
                Class cls = (Class) intent.getSerializableExtra("_fragment");
                if (cls != null) {
                    // Removing "_fragment" means later resumes with the same intent don't switch
                    // pages again.
                    intent.putExtra("refresh", true);
                    intent.removeExtra("_fragment");
                    // Classes are compared by name: StudyTabCourseFragment picks page 0 and
                    // StudyTabBookFragment picks page 1.
                    if (cls.getName().equals(StudyTabCourseFragment.class.getName())) {
                        viewPager.setCurrentItem(0);
                    } else if (cls.getName().equals(StudyTabBookFragment.class.getName())) {
                        viewPager.setCurrentItem(1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onToolBarViewClick(View view) {
        onBackPressed();
    }
}
