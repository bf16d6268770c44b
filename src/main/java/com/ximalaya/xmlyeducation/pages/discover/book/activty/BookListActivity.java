/*
 * Book library screen that shows one pager tab per book category. On create it reads an optional
 * category id from the intent, wires up the pager and tab strip, and asks the presenter to load
 * categories. When a non-empty list arrives, it builds one fragment per category, styles the tabs,
 * moves to the requested category and prepares the category popup. categoryId tracks the selection
 * throughout: page changes, popup picks and the initial selection all update it, and the presenter
 * can read it back. When no id was passed, the popup opens once, either at the first window focus
 * or as soon as categories arrive after that focus.
 */
package com.ximalaya.xmlyeducation.pages.discover.book.activty;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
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
import com.ximalaya.xmlyeducation.bean.category.BookCategoriesBean;
import com.ximalaya.xmlyeducation.bean.category.BookCategory;
import com.ximalaya.xmlyeducation.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.xmlyeducation.pages.discover.book.fragment.categorybook.CategoryBookFragment;
import com.ximalaya.xmlyeducation.widgets.CategoryChooseWindow;

import java.util.ArrayList;
import java.util.List;

public class BookListActivity extends BaseFragmentStatusLoaderActivity implements View.OnClickListener,
    BookListContract.View {

  private SmartTabLayout tabLayout;

  private ViewPager viewPager;

  private CategoryPagerAdapter pagerAdapter;

  /**
   * Created in onCreate with this activity as its view; attach ignores any presenter passed in.
   */
  private BookListContract.Presenter presenter;

  private BookCategoriesBean categories;
  /**
   * Built once, from the first non-empty category list. While it is non-null, showCategories does
   * not rebuild the pager.
   */
  private List<CategoryBookFragment> fragments;

  private CategoryChooseWindow categoryPopup;

  /**
   * 用于缓存上一次选中的TabLayout的item，方便改变显示状态方面
   */
  private int currentPosition;

  /**
   * 显示全部分类的按钮
   */
  private ImageView moreButton;

  /**
   * -1 means no category was requested; once categories load, it holds the id of the category
   * being shown.
   */
  private int categoryId = -1;

  /**
   * 默认无分类进入的情况把分类过滤页面开启
   */
  private boolean openPopupOnStart = false;

  /**
   * Stays true until the first onWindowFocusChanged call, so showCategories can tell whether that
   * first focus has already happened.
   */
  private boolean firstFocus = true;

  private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager
      .OnPageChangeListener() {
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
      // The id is updated first, so the tab color and the tracking event both follow the page just
      // selected.
      updateCategoryId(position);
      // 选中之后的需要改变tab的显示状态
      highlightTab(position);
      // 埋点
      trackCategoryPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
  };

  private void trackCategoryPage(int position) {
    // A position outside the current list skips the tracking event without error.
    if (categories != null && categories.data != null && position < categories.data.size()) {
      BookCategory cat = categories.data.get(position);
      SimpleTrackHelper.Companion.getInstance()
          .recordStartBookShelfFilterPage(String.valueOf(cat.categoryId), "discover_book");
    }
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_good_course);
    getTitleBar().setTitle("听书馆");

    // The extra defaults to -1 when the intent has none, and that case also arms the popup to open
    // on start.
    categoryId = getIntent().getIntExtra("categoryId", -1);
    openPopupOnStart = categoryId == -1;

    presenter = new BookListPresenter(this);

    // 获取控件，设置点击事件
    moreButton = (ImageView) findViewById(R.id.tv_more);
    moreButton.setOnClickListener(this);
    viewPager = (ViewPager) findViewById(R.id.viewpager);
    // Keeps one page on each side of the current one alive.
    viewPager.setOffscreenPageLimit(1);
    tabLayout = (SmartTabLayout) findViewById(R.id.viewpagertab);
    // The listener is registered with the tab layout, which relays the pager's page changes to it
    // once it is bound to the pager in showCategories.
    tabLayout.setOnPageChangeListener(pageChangeListener);

    // start comes after the views are looked up, because its result path uses the pager and the
    // tab layout.
    presenter.start();
  }

  @Override
  public void attach(BookListContract.Presenter presenter) {
    // not used
  }

  @Override
  public int getContentFrameId() {
    return R.id.content_framelayout;
  }

  @Override
  public void onCategoriesLoaded(BookCategoriesBean categories) {
    // A null, missing or empty list is ignored and the screen keeps its previous state; the
    // presenter sends null after a failed load.
    if (categories != null && categories.data != null && categories.data.size() > 0) {
      this.categories = categories;
      showCategories();
    }
  }

  private void showCategories() {
    // Only the first non-empty result builds the pager. Later results still replace
    // this.categories, which titles and tracking read, but no fragments are rebuilt.
    if (this.fragments == null) {
      int categoryCount = categories.data.size();
      fragments = new ArrayList<>(categoryCount);
      CategoryBookFragment fragment;
      for (int i = 0; i < categoryCount; ++i) {
        fragment = new CategoryBookFragment();
        Bundle args = new Bundle();
        // Each fragment receives its category as a parcelable argument under this key.
        args.putParcelable("CATEGORY_COURSE", categories.data.get(i));
        fragment.setArguments(args);

        fragments.add(fragment);
      }

      pagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager());
      viewPager.setAdapter(pagerAdapter);
      // Binding the tab layout creates the tabs from the page titles, and it must happen before
      // styleTabs, which looks tabs up by index.
      tabLayout.setViewPager(viewPager);
      pagerAdapter.notifyDataSetChanged();

      styleTabs();

      // Runs after the adapter is set, so setCurrentItem has pages to move to.
      selectCategory(categoryId);

      // setSelectedId in setupPopup reads the categoryId that selectCategory has just resolved.
      setupPopup(categories.toBaseCategoriesBean());
      // Categories that arrive after the first window focus open the popup here.
      if (openPopupOnStart && !firstFocus) {
        togglePopup();
      }
    }
  }

  /**
   * For -1, only categoryId changes and the pager stays on page 0. An id not in the list shows
   * the first page, and categoryId follows it.
   */
  private void selectCategory(int categoryId) {
    if (categoryId == -1) {
      this.categoryId = categories.data.get(0).categoryId;
      return;
    }

    int count = categories.data.size();
    int index = -1;
    // Example: for ids [5, 8, 9], a request for 8 finds index 1, and the page change then sets
    // categoryId to 8. A request for 7 finds nothing, so index 0 is used and categoryId becomes 5.
    for (int i = 0; i < count; ++i) {
      if (categories.data.get(i).categoryId == categoryId) {
        index = i;
        break;
      }
    }
    if (index == -1) {
      index = 0;
      this.categoryId = categories.data.get(0).categoryId;
    }

    // ViewPager reports a selection only when the page actually changes, so staying on the current
    // page sends no onPageSelected.
    viewPager.setCurrentItem(index);

  }

  /**
   * 设置Tabstip的样式
   */
  private void styleTabs() {
    if (this.fragments == null || this.fragments.size() == 0) {
      return;
    }

    // 给Tab设置对应样式
    int tabCount = this.fragments.size();
    // Walks each tab by index; tabs that are not TextViews are left unstyled.
    for (int i = 0; i <= tabCount - 1; i++) {
      View tabView = tabLayout.getTabAt(i);
      if (tabView instanceof TextView) {
        TextView tabTextView = (TextView) tabView;
        tabTextView.setMaxLines(1);
        tabTextView.setTextSize(18);
        tabTextView.setSingleLine(true);
        // 设置文字最大宽度
        tabTextView.setMaxWidth(AndroidUtils.sp2px(this, 150));

        // 设置单个分组tab的属性，leftmargin，text，padding
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
            .WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (i != 0) {
          // 第一个Tab不需要左边距
          params.setMargins(AndroidUtils.dp2px(this, 24), 0, 0, 0);
        }
        tabTextView.setLayoutParams(params);
        tabTextView.setPadding(0, 0, 0, 0);
        tabTextView.setBackground(null);
      }
    }


  }

  /**
   * 设置Tab的显示状态
   */
  private void highlightTab(int position) {
    if (tabLayout == null) {
      return;
    }

    // currentPosition starts at 0, so the first call with another position recolors tab 0 as the
    // previous tab.
    if (position == currentPosition) {
      // unnecessary
      return;
    }

    // The previous tab gets the unselected color and the new one the selected color; both views
    // are cast to TextView.
    View preview = tabLayout.getTabAt(currentPosition);
    if (preview != null) {
      ((TextView) preview).setTextColor(getResources().getColor(R.color.color_A3A4A6));
    }

    View view = tabLayout.getTabAt(position);
    if (view != null) {
      ((TextView) view).setTextColor(getResources().getColor(R.color.color_0084FF));
    }

    currentPosition = position;
  }

  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.tv_more) {
      togglePopup();
    }
  }

  /**
   * 点击更多分类-- 显示/隐藏popup窗口
   */
  private void togglePopup() {
    // Does nothing until categories have loaded, because the popup is only created in setupPopup.
    if (categoryPopup != null) {
      if (categoryPopup.isShowing()) {
        // 关闭
        categoryPopup.dismiss();
      } else {
        // 显示，先刷新
        categoryPopup.refresh();
        categoryPopup.showAsDropDown(findViewById(R.id.tabstrip_layout));
      }
    }
  }

  private void setupPopup(@Nullable BaseCategoriesBean categories) {
    if (categories == null) {
      return;
    }

    List<BaseCategory> categoryList = categories.data;
    // An existing popup is reused and gets the new list, rather than a second window being
    // created.
    if (categoryPopup != null) {
      categoryPopup.setCategories(categoryList);
      // 刷新窗口内
      categoryPopup.refresh();
    } else {
      categoryPopup = new CategoryChooseWindow(this, categoryList, this);
      categoryPopup.setBackgroundColor(getResources().getColor(R.color.color_82_2B2b2b));
      categoryPopup.setListener(new CategoryChooseWindow.CategoryListener() {
        @Override
        public void onCategorySelected(BaseCategory category) {
        }
      });
    }

    // Applies to both the new and the reused popup, marking the current id.
    categoryPopup.setSelectedId(categoryId);
  }

  @Override
  public int getCategoryId() {
    return categoryId;
  }

  @Override
  public void onCategorySelected(BaseCategory category) {
    // categoryId is set before selectCategory, so it holds even when the pager stays on the same
    // page. For an id not in the list, selectCategory replaces it with the first category's id.
    categoryId = category.categoryId;
    selectCategory(category.categoryId);

    if (categoryPopup != null && categoryPopup.isShowing()) {
      categoryPopup.dismiss();
    }
  }

  private void updateCategoryId(int position) {
    // The same bounds guard as tracking: an out-of-range position leaves categoryId unchanged.
    if (categories != null && categories.data != null && position < categories.data.size()) {
      BookCategory category = categories.data.get(position);
      categoryId = category.categoryId;
    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);

    // Only the first focus change counts. If categories are not loaded yet, togglePopup does
    // nothing here, and showCategories opens the popup later because firstFocus is false by then.
    if (firstFocus) {
      if (openPopupOnStart) {
        // 默认无分类，直接显示popup
        togglePopup();
      }

      firstFocus = false;
    }
  }

  /**
   * Reads the activity's fragments and categories directly instead of keeping copies.
   */
  private class CategoryPagerAdapter extends FragmentStatePagerAdapter {

    public CategoryPagerAdapter(FragmentManager fm) {
      super(fm);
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
      // Titles are category names by position; a missing list, an out-of-range position or a null
      // entry gets a fixed placeholder title.
      if (categories == null || categories.data == null || categories.data.size() == 0) {
        return "wtf";
      }
      if (position < categories.data.size()) {
        BookCategory target = categories.data.get(position);
        if (target == null) {
          return "wtf";
        }
        return categories.data.get(position).categoryName;
      }
      return "wtf";
    }

    @Override
    public Fragment getItem(int position) {
      return fragments.get(position);
    }
  }

}
