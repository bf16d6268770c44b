/*
 * Hosts the My Downloads screen: a toolbar with back and download-list actions above a tab strip
 * and a pager. onCreate sets the layout, builds the toolbar and creates one course tab. The source
 * page from the launching intent is passed into that tab so its fragment can record it. The tab
 * strip is wired to the pager, and the selected tab's label is drawn at 18sp while others use
 * 14sp.
 */
package com.ximalaya.xmlyeducation.pages.minedownload;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseLoaderActivity;
import com.ximalaya.xmlyeducation.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.xmlyeducation.widgets.TabPagerAdapter;
import com.ximalaya.xmlyeducation.widgets.TabPagerAdapter.TabInfo;
import com.ximalaya.xmlyeducation.widgets.ToolbarHelper;

import java.util.ArrayList;
import java.util.List;

public class MineDownloadActivity extends BaseLoaderActivity implements View.OnClickListener, ToolbarHelper.ToolBarClickListener {


    private TabPagerAdapter pagerAdapter;
    private List<TabInfo> tabItems;
    private SmartTabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_normal_tab_template);
        // Building the toolbar here also registers this activity as click listener on its download
        // and back views.
        getTitleBar().showActionBar();
        tabItems = new ArrayList<>();
        // Stays null when there is no intent or no source page, and the tab then gets no
        // arguments.
        Bundle tabBundle = null;
        Intent intent = getIntent();
        if (intent != null) {
            String from = SimpleTrackHelper.Companion.getFromPageFromIntent(intent);
            if (from != null) {
                tabBundle = new Bundle();
                SimpleTrackHelper.Companion.setFromPageToBundle(from, tabBundle);
            }
        }
        // The only tab. MineDownloadCourseFragment reads the source page back from this bundle in
        // setUserVisibleHint.
        tabItems.add(new TabInfo(MineDownloadCourseFragment.class, "课程", tabBundle));
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabItems);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        tabLayout = (SmartTabLayout) findViewById(R.id.viewpagertab);

        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The bound of 1 matches the single tab added above, so only tab 0 is resized.
                for (int i = 0; i < 1; i++) {
                    TextView textView = (TextView) tabLayout.getTabAt(i).findViewById(R.id.custom_text);
                    // The selected tab gets 18sp and every other tab gets 14sp.
                    if (i == position) {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    } else {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    }
                }
            }
        });
        // Tab views are read only after the pager is attached, which is when SmartTabLayout
        // creates them.
        tabLayout.setViewPager(viewPager);
        // The initial page is shown without onPageSelected firing, so tab 0 is enlarged here and
        // its background cleared by hand.
        TextView customText = (TextView) tabLayout.getTabAt(0).findViewById(R.id.custom_text);
        if (customText != null) {
            customText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            customText.setBackground(null);
        }


    }

    @Override
    public void onToolBarViewClick(View v) {
        // Any toolbar click handled through this callback acts as back.
        onBackPressed();
    }

    @Override
    protected ToolbarHelper getTitleBar() {
        // Built once, lazily. It looks up R.id.custom_toolbar, so it only works after setContentView. The
        // title view id comes from the video SDK's R class.
        if (titleBar == null) {
            titleBar = new ToolbarHelper((Toolbar) findViewById(R.id.custom_toolbar), this, R.layout.layout_download_toolbar);
            titleBar.getCustomView().findViewById(R.id.tv_download_text).setOnClickListener(this);
            titleBar.getCustomView().findViewById(R.id.tv_back).setOnClickListener(this);
            TextView textView = (TextView) titleBar.getCustomView().findViewById(com.ximalaya.ting.android.xmplaysdk.video.R.id.tv_title);
            textView.setText("我的下载");
        }
        return titleBar;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_download_text:
                // Opens the in-progress downloads page through a VIEW intent on the app's own URI
                // scheme.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://downloading"));
                this.startActivity(intent);
                break;
            case R.id.tv_back:
                onBackPressed();
                break;
        }


    }

    @Override
    protected void onResume() {
        super.onResume();

    }

}
