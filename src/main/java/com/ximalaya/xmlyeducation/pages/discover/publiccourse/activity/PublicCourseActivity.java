/*
 * Shows public courses as tabs over a ViewPager, one PublicCourseCategoryFragment per category,
 * with a popup for picking a category. onCreate reads an optional categoryId extra (-1 when
 * absent) and creates the presenter, which loads categories and calls showCategories to build the
 * tabs and popup once. The categoryId field is the shared selection: page changes, popup choices
 * and tab selection update it, and the popup reads it through getCategoryId. When no id was
 * passed, the popup opens by itself once, either on the first window focus or right after the tabs
 * are built if categories arrive later.
 */
package com.ximalaya.xmlyeducation.pages.discover.publiccourse.activity;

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
import com.ximalaya.xmlyeducation.bean.category.PublicCourseCategory;
import com.ximalaya.xmlyeducation.bean.category.PublicCourseCategorysBean;
import com.ximalaya.xmlyeducation.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.xmlyeducation.pages.discover.publiccourse.fragment.PublicCourseCategoryFragment;

import java.util.ArrayList;
import java.util.List;

public class PublicCourseActivity extends BaseFragmentStatusLoaderActivity implements View.OnClickListener, PublicCourseContract.View {
	private SmartTabLayout tabLayout;
	private PublicCourseCategorysBean categorys;
	private List<PublicCourseCategoryFragment> fragments;
	private CategoryPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	/**
	 * -1 means no category is chosen yet; once tabs exist, it holds the tag id of the selected
	 * category.
	 */
	private int categoryId = -1;
	private ImageView moreButton;
	private CategoryPopupWindow categoryPopup;
	private boolean categoryIdMissing = false;
	private PublicCourseContract.Presenter presenter;
	private boolean firstFocus = true;
	/**
	 * Starts at 0, matching the page the pager opens on.
	 */
	private int selectedPosition;

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int i) {
			// Keeps the selection, the tab colors and tracking in step with the visible page.
			updateCategoryId(i);
			highlightTab(i);
			trackCategory(i);
		}

		@Override
		public void onPageScrollStateChanged(int i) {

		}

		@Override
		public void onPageScrolled(int i, float v, int i1) {

		}
	};

	/**
	 * Records the tag id at this position as a string with source "discover_course"; positions
	 * outside the loaded list record nothing.
	 */
	private void trackCategory(int position) {
		if (categorys != null
				&& categorys.getData() != null
				&& position < categorys.getData().size()) {
			PublicCourseCategory categoryEntry = categorys.getData().get(position);
			SimpleTrackHelper.Companion.getInstance().recordStartGoodCourseFilterPage(String.valueOf(categoryEntry.getTagId()), "discover_course");
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_good_course);
		getTitleBar().setTitle("公开课");

		Intent intent = getIntent();
		categoryId = intent.getIntExtra("categoryId", -1);
		// This is kept separately because categoryId is overwritten once tabs load, while the
		// auto-open decision needs the original absence.
		categoryIdMissing = categoryId == -1;

		presenter = new PublicCoursePresenter(this);
		moreButton = findViewById(R.id.tv_more);
		moreButton.setOnClickListener(this);

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// Keeps one page alive on each side of the current one.
		viewPager.setOffscreenPageLimit(1);

		tabLayout = findViewById(R.id.viewpagertab);
		tabLayout.setOnPageChangeListener(pageChangeListener);
		// destroy() is what shows the loading state and starts the category request; the result
		// comes back later through showCategories.
		presenter.destroy();
	}

	@Override
	public void attach(PublicCourseContract.Presenter presenter) {

	}

	@Override
	public void showCategories(PublicCourseCategorysBean categorys) {
		// Null or empty results, including the null sent after a failed load, leave the current
		// tabs untouched.
		if (categorys == null
				|| categorys.getData() == null || categorys.getData().size() <= 0) {
			return;
		}

		this.categorys = categorys;
		buildTabs();
	}

	private void buildTabs() {
		// A later call still replaces categorys, which titles and tracking read, but the tabs and
		// fragments are never rebuilt.
		if (fragments != null) { // Should only be called once
			return;
		}

		if (categorys.getData() == null) {
			return;
		}

		int len = categorys.getData().size();
		fragments = new ArrayList<>(len);

		for (int i = 0; i < len; i++) {
			PublicCourseCategoryFragment fragment = new PublicCourseCategoryFragment();
			Bundle bundle = new Bundle();
			// Each fragment gets its category under the key "CATEGORY_COURSE".
			bundle.putParcelable("CATEGORY_COURSE", categorys.getData().get(i));
			fragment.setArguments(bundle);
			fragments.add(fragment);
		}

		pagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// The tab strip is built from the pager's adapter, so the adapter must be set first, and
		// styleTabs needs these tabs to exist.
		tabLayout.setViewPager(viewPager);
		pagerAdapter.notifyDataSetChanged();
		styleTabs();

		selectCategoryTab(categoryId);
		// The popup is created here, before the toggle below, because toggleCategoryPopup does
		// nothing while categoryPopup is null.
		showCategoryPopup(categorys.getBaseCategory());
		// Categories that arrive after the first window focus open the popup here.
		if (categoryIdMissing && !firstFocus) {
			toggleCategoryPopup();
		}
	}

	private void selectCategoryTab(int id) {
		// With no id, the first category's tag id is adopted and the pager stays on its first
		// page.
		if (id == -1) {
			categoryId = categorys.getData().get(0).getTagId();
			return;
		}

		// Example: with tags 5, 8 and 12, id 12 selects position 2; id 99 falls back to position 0
		// and categoryId becomes 5.
		int position = 0;
		int len = categorys.getData().size();

		for (int i = 0; i < len; i++) {
			if (categorys.getData().get(i).getTagId() == id) {
				position = i;
				break;
			}
		}

		viewPager.setCurrentItem(position);
		updateCategoryId(position);
	}

	private void styleTabs() {
		if (fragments == null || fragments.size() == 0) {
			return;
		}

		int size = fragments.size();

		for (int i = 0; i <= size - 1; i++) {
			// The cast requires the tab views to be TextViews.
			TextView tab = (TextView) tabLayout.getTabAt(i);
			tab.setMaxLines(1);
			tab.setTextSize(18);
			tab.setSingleLine(true);
			tab.setMaxWidth(AndroidUtils.sp2px(this, 150));

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			// Every tab after the first gets a 24 dp left gap.
			if (i != 0) {
				layoutParams.setMargins(AndroidUtils.dp2px(this, 24), 0, 0, 0);
			}

			tab.setLayoutParams(layoutParams);
			tab.setPadding(0, 0, 0, 0);
			tab.setBackground(null);
		}
	}

	private void highlightTab(int position) {
		if (tabLayout == null) {
			return;
		}

		// Since selectedPosition starts at 0, selecting page 0 before any other page returns here
		// and leaves the first tab's color unchanged.
		if (position == selectedPosition) {
			return;
		}

		if (tabLayout.getTabAt(selectedPosition) != null) {
			((TextView) tabLayout.getTabAt(selectedPosition)).setTextColor(ContextCompat.getColor(this, R.color.color_A3A4A6));
		}

		if (tabLayout.getTabAt(position) != null) {
			((TextView) tabLayout.getTabAt(position)).setTextColor(getResources().getColor(R.color.color_0084FF));
		}

		selectedPosition = position;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_more) {
			toggleCategoryPopup();
		}
	}

	private void toggleCategoryPopup() {
		// Nothing happens until loaded categories have created the popup.
		if (categoryPopup != null) {
			if (categoryPopup.isShowing()) {
				categoryPopup.dismiss();
			} else {
				// Rebuilding before each show makes the highlight match the current categoryId.
				categoryPopup.refreshCategories();
				categoryPopup.showAsDropDown(findViewById(R.id.fl_title));
			}
		}
	}

	private void showCategoryPopup(@Nullable BaseCategoriesBean baseCategories) {
		if (baseCategories == null) {
			return;
		}

		List<BaseCategory> categories = baseCategories.data;

		// An existing popup keeps its listener; only its list is swapped and its chips rebuilt.
		if (categoryPopup != null) {
			categoryPopup.setCategories(categories);
			categoryPopup.refreshCategories();
		} else {
			categoryPopup = new CategoryPopupWindow(this, categories, this);
			categoryPopup.setBackgroundColor(ContextCompat.getColor(this, R.color.color_82_2B2b2b));
			categoryPopup.setListener(new CategoryPopupWindow.CategoryCallback() {
			});
		}

		categoryPopup.setSelectedId(categoryId);
	}

	@Override
	public int getContentFrameId() {
		return R.id.content_framelayout;
	}

	@Override
	public int getCategoryId() {
		return categoryId;
	}

	@Override
	public void onCategorySelected(BaseCategory category) {
		categoryId = category.categoryId;
		// selectCategoryTab moves the pager and sets categoryId again from the found position, so
		// an unknown id ends on the first category.
		selectCategoryTab(category.categoryId);

		if (categoryPopup != null && categoryPopup.isShowing()) {
			categoryPopup.dismiss();
		}
	}

	private void updateCategoryId(int position) {
		// Out-of-range positions leave categoryId unchanged.
		if (categorys != null
				&& categorys.getData() != null
				&& position < categorys.getData().size()) {
			PublicCourseCategory categoryEntry = categorys.getData().get(position);
			categoryId = categoryEntry.getTagId();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Only the first focus change counts. If categories have not loaded yet the popup is null
		// here, and it opens when they arrive.
		if (firstFocus) {
			if (categoryIdMissing) {
				toggleCategoryPopup();
			}

			firstFocus = false;
		}
	}

	private class CategoryPagerAdapter extends FragmentStatePagerAdapter {
		public CategoryPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the prebuilt fragment; the list is fixed once buildTabs has run.
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			if (fragments == null || fragments.size() == 0) {
				return -1;
			}

			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			if (categorys == null
					|| categorys.getData() == null
					|| categorys.getData().size() == 0) {
				return "wtf";
			}

			if (position >= categorys.getData().size()) {
				return "wtf";
			}

			PublicCourseCategory categoryEntry = categorys.getData().get(position);

			if (categoryEntry == null) {
				return "wtf";
			}

			return categorys.getData().get(position).getName();
		}
	}
}
