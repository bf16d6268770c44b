/*
 * Shows internal courses as one swipeable page per category, with a tab strip and a drop-down
 * category chooser. onCreate reads an optional categoryId extra and starts CategoryPresenterImpl.
 * When the categories arrive, showCategories builds the pages, tabs and chooser once, then selects
 * the requested category. Page changes keep categoryId, tab colors and tracking in step, and a
 * choice in the popup moves the pager through selectCategory. With no categoryId extra, the
 * chooser opens by itself once, after whichever comes last: the first window focus or the category
 * data.
 */
package com.ximalaya.xmlyeducation.pages.discover.inner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.AndroidUtils;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseFragmentStatusLoaderActivity;
import com.ximalaya.xmlyeducation.bean.category.BaseCategoriesBean;
import com.ximalaya.xmlyeducation.bean.category.BaseCategory;
import com.ximalaya.xmlyeducation.bean.category.InnerCourseCategoriesBean;
import com.ximalaya.xmlyeducation.bean.category.InnerCourseCategory;
import com.ximalaya.xmlyeducation.bean.usertrack.helper.SimpleTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class InnerCourseActivity extends BaseFragmentStatusLoaderActivity
    implements View.OnClickListener, CategoryContract.CategoryView {

  private ChooseCategoryWindow categoryPopup;
  private CategoryPagerAdapter pagerAdapter;
  private ImageView moreButton;
  private CategoryContract.CategoryPresenter categoryPresenter;
  private ViewPager viewPager;
  private List<InnerCourseCategoryFragment> fragments;
  private int currentPage;
  private SmartTabLayout tabLayout;

  private int categoryId = -1;
  private boolean autoShowPopup = false;
  private InnerCourseCategoriesBean categoriesBean;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_good_course);

    getTitleBar().setTitle("内部课");
    final Intent intent = getIntent();
    // A missing extra yields -1, which later resolves to the first category's tag id.
    categoryId = intent.getIntExtra("categoryId",  -1);
    autoShowPopup = categoryId == -1;

    categoryPresenter = new CategoryPresenterImpl(this);
    moreButton = (ImageView) findViewById(R.id.tv_more);
    moreButton.setOnClickListener(this);

    viewPager = (ViewPager) findViewById(R.id.viewpager);
    viewPager.setOffscreenPageLimit(1);
    tabLayout = (SmartTabLayout) findViewById(R.id.viewpagertab);

    tabLayout.setOnPageChangeListener(pageChangeListener);

    // destroy() on this presenter starts the category request rather than tearing anything down;
    // its result comes back through showCategories.
    categoryPresenter.destroy();

  }

  @Override public void showCategories(InnerCourseCategoriesBean categories) {
    // Null or empty data, including the null sent after a failed load, leaves the current pages as
    // they are.
    if (categories == null || categories.getData() == null || categories.getData().size() <= 0) {
      return;
    }

    this.categoriesBean = categories;
    populatePages();
  }

  private void populatePages() {
    // Pages are built once; fragments stays non-null afterwards, so later category results do not
    // rebuild them.
    if (fragments != null || categoriesBean.getData() == null) {
      return;
    }
    final int tabCount = categoriesBean.getData().size();
    fragments = new ArrayList<>(tabCount);

    for (int i = 0; i < tabCount; i++) {

      final InnerCourseCategoryFragment listView = new InnerCourseCategoryFragment();

      final Bundle bundle = new Bundle();
      // Each fragment receives its category under CATEGORY_COURSE, the key
      // InnerCourseCategoryFragment reads to build its presenter.
      bundle.putParcelable("CATEGORY_COURSE", categoriesBean.getData().get(i));

      listView.setArguments(bundle);
      fragments.add(listView);
    }

    pagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager());
    viewPager.setAdapter(pagerAdapter);
    // The tab strip gets the pager only after the adapter is set, so it can create one tab per
    // page.
    tabLayout.setViewPager(viewPager);
    pagerAdapter.notifyDataSetChanged();

    // Styling runs after setViewPager because it looks up the tabs created there; selectCategory
    // then resolves categoryId before the chooser is given it.
    styleTabs();
    selectCategory(categoryId);

    setupPopup(categoriesBean.getBaseCategory());
    // Categories that arrive after the first window focus open the chooser here.
    if (autoShowPopup && !firstFocus) {
      togglePopup();
    }
  }

  /**
   * Resolves a tag id to a page. For tag ids 5, 9 and 12: -1 becomes 5 and the pager is left
   * alone, 9 moves to page 1, and an unknown 7 shows page 0 and sets categoryId to 5.
   */
  private void selectCategory(int categoryId) {
    if (categoryId == -1) {
      this.categoryId = categoriesBean.getData().get(0).getTagId();
      return;
    }

    int index = -1;
    for (int i = 0, count = categoriesBean.getData().size(); i < count; i++) {
      if (categoriesBean.getData().get(i).getTagId() == categoryId) {
        index = i;
        break;
      }
    }
    // An id not in the list shows the first page, and categoryId follows it.
    if (index == -1) {
      index = 0;
      this.categoryId = categoriesBean.getData().get(0).getTagId();
    }

    // Moving the pager fires onPageSelected when the page changes, which updates categoryId, tab
    // colors and tracking.
    viewPager.setCurrentItem(index);
  }

  private void styleTabs() {
    if (fragments == null || fragments.size() == 0) {
      return;
    }

    final int childCount = fragments.size();

    // Each tab view is cast to TextView, so the tab layout's default text tabs are assumed; every
    // tab but the first gets a 24dp left gap.
    for (int i = 0; i <= childCount - 1; i++) {
      final TextView tabTextView = (TextView) tabLayout.getTabAt(i);
      tabTextView.setMaxLines(1);
      tabTextView.setTextSize(18);
      tabTextView.setSingleLine(true);
      tabTextView.setMaxWidth(AndroidUtils.sp2px(this, 150));

      final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      if (i != 0) {
        layoutParams.setMargins(AndroidUtils.dp2px(this, 24), 0, 0, 0);
      }
      tabTextView.setLayoutParams(layoutParams);
      tabTextView.setPadding(0, 0, 0, 0);
      tabTextView.setBackground(null);
    }
  }

  private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    // These three updates run on every page change, whether it comes from a swipe, a tab tap or
    // selectCategory.
    @Override public void onPageSelected(int position) {
      updateSelectedCategoryId(position);
      updateTabColors(position);
      trackCategoryFilter(position);
    }

    @Override public void onPageScrollStateChanged(int state) {

    }
  };

  private void trackCategoryFilter(int position) {

    if (categoriesBean == null  || categoriesBean.getData() == null || position >= categoriesBean.getData().size()) {
      return;
    }

    final InnerCourseCategory category = categoriesBean.getData().get(position);
    // Records the selected category's tag id with the fixed source name discover_course.
    SimpleTrackHelper.Companion.getInstance()
        .recordStartGoodCourseFilterPage(String.valueOf(category.getTagId()), "discover_course");

  }

  private void updateTabColors(int position) {
    if (tabLayout == null) {
      return;
    }

    // currentPage starts at 0, so a first selection of page 0 changes nothing; otherwise the old
    // tab is recoloured before the new one, and currentPage moves.
    if (position == currentPage) {
      return;
    }

    final View currentTabView = tabLayout.getTabAt(currentPage);
    if (currentTabView != null) {
      final TextView textView = (TextView) currentTabView;
      textView.setTextColor(ContextCompat.getColor(this, R.color.color_A3A4A6));
    }

    final View newTabView = tabLayout.getTabAt(position);
    if (newTabView != null) {
      final TextView textView = (TextView) newTabView;
      textView.setTextColor(getResources().getColor(R.color.color_0084FF));
    }

    currentPage = position;
  }

  @Override public int getContentFrameId() {
    return R.id.content_framelayout;
  }

  @Override public void attach(CategoryContract.CategoryPresenter presenter) {

  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tv_more:
        togglePopup();
        break;
    }
  }

  /**
   * Does nothing until setupPopup has created the chooser; refresh() is called on the chooser
   * before each show, and it drops down below the title bar.
   */
  private void togglePopup() {
    if (categoryPopup != null) {
      if (categoryPopup.isShowing()) {
        categoryPopup.dismiss();
      } else {
        categoryPopup.refresh();
        final View anchor = findViewById(R.id.title_bar);
        categoryPopup.showAsDropDown(anchor);
      }
    }
  }

  /**
   * Creates the chooser on first use and only updates its categories on later calls; in both cases
   * it is told the current categoryId.
   */
  private void setupPopup(@Nullable BaseCategoriesBean categories) {
    if (categories == null) {
      return;
    }
    final List<BaseCategory> taglist = categories.data;

    if (categoryPopup != null) {
      categoryPopup.setCategories(taglist);
      categoryPopup.refresh();
    } else {
      categoryPopup = new ChooseCategoryWindow(this, taglist, this);
      categoryPopup.setBackgroundColor(ContextCompat.getColor(this, R.color.color_82_2B2b2b));
      categoryPopup.setListener(menuCategoryListener);
    }

    categoryPopup.setSelectedId(categoryId);
  }

  ChooseCategoryWindow.CategoryListener menuCategoryListener = new ChooseCategoryWindow.CategoryListener() {
  };

  @Override public int getSelectedCategoryId() {
    return categoryId;
  }

  @Override public void onCategorySelected(BaseCategory category) {
    // The picked category's categoryId is stored before selectCategory, which may replace it with
    // the first tag id when no page matches.
    categoryId = category.categoryId;
    selectCategory(category.categoryId);

    if (categoryPopup != null && categoryPopup.isShowing()) {
      categoryPopup.dismiss();
    }
  }

  /**
   * Keeps categoryId equal to the tag id of the shown page, which getSelectedCategoryId reports.
   */
  private void updateSelectedCategoryId(int position) {
    if (categoriesBean == null || categoriesBean.getData() == null || position >= categoriesBean.getData().size()) {
      return;
    }

    categoryId = categoriesBean.getData().get(position).getTagId();
  }


  /**
   * The popup opens automatically only on the first focus gain, or when the categories arrive
   * after it, and only when no categoryId was passed in. Later focus changes do nothing.
   */
  @Override public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);

    if (firstFocus) {
      if (autoShowPopup) {
        togglePopup();
      }

      firstFocus = false;
    }
  }

  /**
   * Starts true and is cleared on the first focus change; populatePages reads it to decide whether
   * it must open the chooser itself.
   */
  private boolean firstFocus = true;

  private class CategoryPagerAdapter extends FragmentStatePagerAdapter {

    public CategoryPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override public Fragment getItem(int position) {
      return fragments.get(position);
    }

    @Override public int getCount() {
      if (fragments == null || fragments.size() == 0) {
        return -1;
      }
      return fragments.size();
    }

    @Override public CharSequence getPageTitle(int position) {
      if (categoriesBean == null || categoriesBean.getData() == null
          || categoriesBean.getData().size() == 0) {
        return "wtf";
      }
      if (position >= categoriesBean.getData().size()) {
        return "wtf";
      }
      if (categoriesBean.getData().get(position) == null) {
        return "wtf";
      }
      return categoriesBean.getData().get(position).getName();
    }
  }
}
