/*
 * Shows good-course categories as pages of a ViewPager with a styled tab strip and a category
 * popup. onCreate reads an optional categoryId, and when none is given the popup opens at start.
 * The presenter delivers categories through showCategories. The first non-empty delivery builds
 * one CategoryCourseFragment per category and then selects the requested page. categoryId follows
 * the selected page, the tapped popup entry, or the first category. Tab colours and tracking
 * follow page changes. The popup opens either on the first window focus or, if categories arrive
 * later, when the pages are built.
 */
package com.ximalaya.xmlyeducation.pages.discover.goodcourse.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.AndroidUtils;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseFragmentStatusLoaderActivity;
import com.ximalaya.xmlyeducation.bean.category.BaseCategoriesBean;
import com.ximalaya.xmlyeducation.bean.category.BaseCategory;
import com.ximalaya.xmlyeducation.bean.category.CourseCategoriesBean;
import com.ximalaya.xmlyeducation.bean.category.CourseCategory;
import com.ximalaya.xmlyeducation.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.xmlyeducation.pages.discover.goodcourse.fragment.CategoryCourseFragment;
import com.ximalaya.xmlyeducation.widgets.CategoryChooseWindow;

import java.util.ArrayList;
import java.util.List;

public class GoodCourseActivity extends BaseFragmentStatusLoaderActivity implements View.OnClickListener, GoodCourseContract.View {
    private ViewPager viewPager;
    private SmartTabLayout tabLayout;
    private ImageView moreButton;

    private CategoryChooseWindow categoryPopup;
    private List<CategoryCourseFragment> fragments;
    private CategoryPagerAdapter pageAdapter;
    /**
     * -1 means no category was requested. selectCategory then replaces it with the first
     * category's id.
     */
    private int categoryId = -1;
    private int selectedPage;
    /**
     * Set once in onCreate when no categoryId extra is given. It makes the popup open either on
     * first focus or when the pages are built, whichever comes last.
     */
    private boolean openPopupOnStart = false;
    /**
     * True until the first onWindowFocusChanged, which tells setupPager whether the focus-time
     * popup call has already passed.
     */
    private boolean firstFocus = true;
    private GoodCourseContract.Presenter presenter;
    private CourseCategoriesBean categories;

    //=============== Listeners ===============
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        // Keeps categoryId, the tab colours and the tracking record in step with the page the user
        // lands on.
        @Override
        public void onPageSelected(int index) {

            // 1. Update category id.
            updateCategoryId(index);
            updateTabColors(index);
            trackCategory(index);

        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Records the filter-page start for the category at index; out-of-range indexes and missing
     * data record nothing.
     */
    private void trackCategory(int index) {
        if (categories != null && categories.data != null && index < categories.data.size()) {
            CourseCategory category = categories.data.get(index);
            SimpleTrackHelper.Companion.getInstance().recordStartGoodCourseFilterPage(String.valueOf(category.categoryId),"discover_course");
        }
    }

    /**
     * Pages come from the fragments list built in setupPager, one per category, in the same order
     * as categories.data.
     */
    private class CategoryPagerAdapter extends FragmentStatePagerAdapter {

        public CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            if (fragments == null || fragments.size() == 0) {
                return -1;
            }
            return fragments.size();
        }

        /**
         * Titles are read from categories.data at the same index as the page, with a fixed
         * placeholder for missing data or out-of-range positions.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            if (categories == null || categories.data == null || categories.data.size() == 0) {
                return "wtf";
            }

            if (position >= categories.data.size()) {
                return "wtf";
            }

            if (categories.data.get(position) == null) {
                return "wtf";
            }
            return categories.data.get(position).categoryName;
        }
    }

    //============== Activity Lifecycle =================
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_course);
        getTitleBar().setTitle("精品课");

        // A missing extra yields -1, which both triggers the popup at start and selects the first
        // category.
        categoryId = getIntent().getIntExtra("categoryId", -1);
        openPopupOnStart = categoryId == -1;

        presenter = new GoodCoursePresenter(this);
        moreButton = (ImageView) findViewById(R.id.tv_more);
        moreButton.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        tabLayout = (SmartTabLayout) findViewById(R.id.viewpagertab);
        tabLayout.setOnPageChangeListener(pageChangeListener);

        // In the shown presenter, destroy shows loading and fetches the categories.
        presenter.destroy();
    }

    /**
     * Null or empty responses are ignored, so a failed load leaves any pages already built in
     * place.
     */
    @Override
    public void showCategories(CourseCategoriesBean response) {
        if (response == null || response.data == null || response.data.size() <= 0) {
            return;
        }
        categories = response;
        setupPager();
    }

    /**
     * Builds pages only when no fragments exist yet. A later delivery still replaces categories,
     * but the pages and tabs built earlier stay.
     */
    private void setupPager() {

        if (fragments == null) {

            int sizes = categories.data.size();
            fragments = new ArrayList<CategoryCourseFragment>(sizes);

            for (int index = 0; index < sizes; index++) {
                CategoryCourseFragment fragment = new CategoryCourseFragment();
                Bundle args = new Bundle();
                // Each page gets its own category as a Parcelable argument, together with a fixed
                // title string.
                args.putParcelable("CATEGORY_COURSE", categories.data.get(index));
                args.putString("title", "搜索");
                fragment.setArguments(args);
                fragments.add(fragment);
            }

            // The order matters: the tab strip must be bound to a pager that has its adapter
            // before the tabs exist for styleTabs, and selectCategory then moves the pager to the
            // requested page.
            pageAdapter = new CategoryPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pageAdapter);
            tabLayout.setViewPager(viewPager);
            pageAdapter.notifyDataSetChanged();
            styleTabs();
            selectCategory(categoryId);
            setupCategoryPopup(categories.toBaseCategoriesBean());
            // Categories that arrive after the first window focus open the popup here.
            if (openPopupOnStart && !firstFocus) {
                togglePopup();
            }
        }
    }

    /**
     * For example, categories with ids 5, 8 and 9 and a request for 8 give matchIndex 1, and the
     * pager moves to the second page. With -1, the field becomes 5 and the pager stays where it
     * is.
     */
    private void selectCategory(int categoryId) {
        if (categoryId == -1) {
            this.categoryId = categories.data.get(0).categoryId;
            return;
        }

        // 1. Loop and find selected category id.
        int size = categories.data.size();
        int matchIndex = -1;
        for (int index = 0; index < size; index++) {
            if (categories.data.get(index).categoryId == categoryId) {
                matchIndex = index;
                break;
            }
        }

        // When no category has this id, the first page is shown and categoryId follows it.
        if (matchIndex == -1) {
            matchIndex = 0;
            this.categoryId = categories.data.get(0).categoryId;
        }
        viewPager.setCurrentItem(matchIndex);
    }

    private void styleTabs() {
        if (fragments == null || fragments.size() == 0) {
            return;
        }

        int tabCount = fragments.size();

        LinearLayout.LayoutParams layoutParams = null;

        // tabCount - 1 + 1 equals tabCount, so the loop covers every tab.
        for (int index = 0; index < tabCount - 1 + 1; index++) {
            TextView v = (TextView) tabLayout.getTabAt(index);
            v.setMaxLines(1);
            v.setTextSize(18);
            v.setSingleLine(true);
            v.setMaxWidth(AndroidUtils.sp2px(this,150));
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (index != 0) {
                layoutParams.setMargins(AndroidUtils.dp2px(this,24), 0, 0, 0);
            }

            v.setLayoutParams(layoutParams);
            v.setPadding(0, 0, 0, 0);
            v.setBackground(null);
        }
    }

    /**
     * selectedPage starts at 0 and records the tab currently coloured as selected. Moving from
     * page 0 to page 2 greys tab 0, colours tab 2, and stores 2. Re-selecting the same page
     * changes nothing.
     */
    private void updateTabColors(int index) {


        if (tabLayout == null) {
            return;
        }

        if (index == selectedPage) {
            return;
        }

        TextView tabTitle = (TextView) tabLayout.getTabAt(selectedPage);

        if (tabTitle != null) {
            tabTitle.setTextColor(ContextCompat.getColor(this, R.color.color_A3A4A6));
        }

        tabTitle = (TextView) tabLayout.getTabAt(index);

        if (tabTitle != null) {
            tabTitle.setTextColor(ContextCompat.getColor(this, R.color.color_0084FF));
        }

        selectedPage = index;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_more:
                togglePopup();
                break;
        }
    }

    /**
     * Does nothing while the popup has not been built, which is the case until categories first
     * load.
     */
    private void togglePopup() {
        if (categoryPopup != null) {
            if (categoryPopup.isShowing()) {
                categoryPopup.dismiss();
            } else {
                categoryPopup.refresh();
                categoryPopup.showAsDropDown(findViewById(R.id.top));
            }
        }
    }

    /**
     * Creates the popup once. Later calls only swap its categories and refresh it, and either way
     * the current categoryId is marked as selected.
     */
    private void setupCategoryPopup(@Nullable BaseCategoriesBean response) {
        if (response == null) {
            return;
        }

        List<BaseCategory> categories = response.data;
        if (categoryPopup != null) {
            categoryPopup.setCategories(categories);
            categoryPopup.refresh();
        } else {
            categoryPopup = new CategoryChooseWindow(this, categories, this);
            categoryPopup.setBackgroundColor(getResources().getColor(R.color.color_82_2B2b2b));
            categoryPopup.setListener(new CategoryChooseWindow.CategoryListener() {
                @Override
                public void onCategorySelected(BaseCategory category) {
                }
            });
        }

        categoryPopup.setSelectedId(categoryId);
    }

    @Override
    public int getSelectedCategoryId() {
        return categoryId;
    }

    /**
     * Moves the pager to the chosen category, falling back to the first page for an unknown id,
     * and closes the popup if it is open.
     */
    @Override
    public void onCategorySelected(BaseCategory category) {
        categoryId = category.categoryId;
        selectCategory(category.categoryId);

        if (categoryPopup != null && categoryPopup.isShowing()) {
            categoryPopup.dismiss();
        }
    }

    /**
     * Ignores indexes outside the loaded categories, so categoryId keeps its old value.
     */
    private void updateCategoryId(int index) {
        if (categories == null
                || categories.data == null
                || index >= categories.data.size()) {
            return;
        }

        categoryId = categories.data.get(index).categoryId;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Handled only on the first focus gain. If the categories have not loaded by then, the
        // popup is null here, and it opens when they arrive.
        if (firstFocus) {
            if (openPopupOnStart) {
                togglePopup();
            }
            firstFocus = false;
        }
    }

    @Override
    public int getContentFrameId() {
        return R.id.content_framelayout;
    }

    @Override
    public void attach(GoodCourseContract.Presenter presenter) {

    }


}
