/*
 * Shows the user's classes as tabs over a ViewPager, one ClassCourseFragment per class. onCreate
 * creates the presenter and calls its destroy(), which loads the classes and calls showClasses.
 * showClasses copies the classes, builds fragments carrying a "class_id" argument, and on the
 * first non-empty result sets up the pager adapter and tab styling. With a single class it hides
 * the tab strip and uses that class's name as the title. Selecting a page recolours the tabs
 * through highlightTab. The inner adapter reads the activity's classes and fragments lists
 * directly.
 */
package com.ximalaya.xmlyeducation.pages.discover.classes.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.AndroidUtils;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseFragmentStatusLoaderActivity;
import com.ximalaya.xmlyeducation.bean.classes.ClassBean;
import com.ximalaya.xmlyeducation.bean.classes.ListClassBean;
import com.ximalaya.xmlyeducation.pages.discover.classes.fragment.ClassCourseFragment;
import com.ximalaya.xmlyeducation.widgets.refresh.LoadMoreListener;
import com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.SwipeLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class ClassesActivity extends BaseFragmentStatusLoaderActivity implements ClassesContract.ClassesView, LoadMoreListener, SwipeLoadMoreListener {
   private ClassesContract.ClassesPresenter presenter;
   private ViewPager viewPager;
   private SmartTabLayout tabLayout;
   private ClassesPagerAdapter pagerAdapter;
   /**
    * Replaced on each non-empty result; the adapter, styleTabs and highlightTab all read their
    * sizes from it.
    */
   private List<ClassBean> classes;
   /**
    * Built only once, from the first non-empty result; later results replace classes but keep
    * these fragment instances.
    */
   private List<ClassCourseFragment> fragments;
   /**
    * Only page selection does work: it recolours the tabs for the new position.
    */
   private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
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
   };

   @Override
   protected void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_class_course);
      getTitleBar().setTitleRes(R.string.text_my_classes);
      presenter = new ClassesPresenterImpl(this);

      viewPager = findViewById(R.id.viewpager);
      // Keeps up to three pages on each side of the current one alive instead of recreating them.
      viewPager.setOffscreenPageLimit(3);
      tabLayout = findViewById(R.id.viewpagertab);
      // The listener goes on the tab layout, which passes along the page changes of the ViewPager
      // it is bound to.
      tabLayout.setOnPageChangeListener(pageChangeListener);
      // Starts the class load; the view receives the result through showClasses.
      presenter.destroy();
   }

    @Override
    public void attach(ClassesContract.ClassesPresenter presenter) {

    }

    @Override
    public void showClasses(ListClassBean bean) {
      // A null or empty result is ignored, leaving the pager and tabs as they were.
      if (bean != null && bean.data != null && bean.data.dataList != null && bean.data.dataList.size() > 0) {
         int count = bean.data.dataList.size();
         classes = new ArrayList<>(count);
         classes.addAll(bean.data.dataList);

         // Initialize fragments
         if (fragments == null) {
            fragments = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
               ClassCourseFragment fragment = new ClassCourseFragment();
               Bundle args = new Bundle();
               // Each fragment gets its class's id under the "class_id" key.
               args.putLong("class_id", classes.get(i).classId);
               fragment.setArguments(args);
               fragments.add(fragment);
            }
         }

         // Adapter creation, tab binding and styling happen once; later results only call
         // notifyDataSetChanged.
         if (pagerAdapter == null) {
            pagerAdapter = new ClassesPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setViewPager(viewPager);
            // Runs after setViewPager, which creates the tabs, on the first result.
            styleTabs();
         }
         pagerAdapter.notifyDataSetChanged();

         // For example, a response with exactly one class hides the tabs and puts that class's
         // name in the title bar.
         if (count == 1) {
            tabLayout.setVisibility(View.GONE);
            // Set title
            getTitleBar().setTitle(bean.data.dataList.get(0).className);
         }
      }
   }

    /**
     * Tells the status-loader base class which frame holds the content.
     */
    @Override
    public int getContentFrameId() {
        return R.id.content_framelayout;
    }

    @Override
    public void setLoading(boolean pullUp) {

    }

    @Override
    public void onLoadMoreRequested() {

    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Casts each tab view to TextView and gives it one ellipsized line, 18 sp text and a width cap
     * of 150 sp converted to pixels. Every tab after the first gets a 24 dp left margin, so tabs 1
     * to n-1 are spaced and tab 0 sits flush.
     */
    private void styleTabs() {
      if (classes == null || classes.size() == 0)
         return;
      int tabsCount = classes.size();
      for (int i = 0; i <= tabsCount - 1; i++) {
         View tab = tabLayout.getTabAt(i);
         // A tab that does not exist yet is skipped rather than styled.
         if (tab == null)
            continue;
         TextView tabTitle = (TextView) tab;
         tabTitle.setMaxLines(1);
         tabTitle.setTextSize(18);
         tabTitle.setSingleLine(true);
         tabTitle.setEllipsize(TextUtils.TruncateAt.END);
         tabTitle.setMaxWidth(AndroidUtils.sp2px(this, 150));
         LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                 ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
         if (i != 0)
            lp.setMargins(AndroidUtils.dp2px(this, 24), 0, 0, 0);
         tabTitle.setLayoutParams(lp);
         tabTitle.setPadding(0, 0, 0, 0);
         tabTitle.setBackground(null);
      }
   }

   /**
    * Colours the selected tab with color_0084FF and all others with color_A3A4A6; for example
    * position 1 of 3 colours tab 1 with the first and tabs 0 and 2 with the second. A position
    * outside the class range changes nothing.
    */
   private void highlightTab(int position) {
      if (classes == null || classes.size() == 0)
         return;
      int tabsCount = classes.size();
      if (position < 0 || position >= classes.size())
         return;
      for (int i = 0; i <= tabsCount - 1; i++) {
         View tab = tabLayout.getTabAt(i);
         if (position != i)
            ((TextView) tab).setTextColor(ContextCompat.getColor(this, R.color.color_A3A4A6));
         else
            ((TextView) tab).setTextColor(ContextCompat.getColor(this, R.color.color_0084FF));
      }
   }

   /**
    * Serves the pre-built fragments by position and uses class names as page titles.
    */
   private class ClassesPagerAdapter extends FragmentStatePagerAdapter {

      public ClassesPagerAdapter(FragmentManager fm) {
         super(fm);
      }

      @Override
      public Fragment getItem(int position) {
         return fragments.get(position);
      }

      @Override
      public int getCount() {
         // The adapter is created only after classes holds at least one entry, and classes is
         // never set to an empty list, so the size branch is the one taken.
         if (classes == null || classes.size() == 0)
            return -1;
         return classes.size();
      }

      @Override
      public CharSequence getPageTitle(int position) {
         if (classes == null || classes.size() == 0)
            return "wtf";
         if (position >= classes.size())
            return "wtf";
         // These titles become the tab labels once the tab layout is bound to the pager.
         return classes.get(position).className;
      }
   }
}
