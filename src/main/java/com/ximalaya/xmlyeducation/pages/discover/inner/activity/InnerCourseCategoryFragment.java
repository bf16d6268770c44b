/*
 * Shows one category's courses in a pull-to-refresh list with paging. The category comes from the
 * CATEGORY_COURSE argument and builds a CourseListPresenterImpl, which onActivityCreated starts.
 * The first page fills items through showCourses, and later pages, requested by the list's
 * load-more callback, are added by appendCourses. loadedCount tracks how many courses are shown
 * and is the offset of the next page request. Tapping a course opens its album screen.
 */
package com.ximalaya.xmlyeducation.pages.discover.inner.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseTabFragment;
import com.ximalaya.xmlyeducation.bean.category.InnerCourseCategory;
import com.ximalaya.xmlyeducation.bean.course.CourseBean;
import com.ximalaya.xmlyeducation.bean.course.listcourses.ListCourseDataBean;
import com.ximalaya.xmlyeducation.pages.common.adapter.OnItemClickListener;
import com.ximalaya.xmlyeducation.pages.discover.inner.InnerCourseAdapter;
import com.ximalaya.xmlyeducation.widgets.refresh.LoadMoreListener;
import com.ximalaya.xmlyeducation.widgets.refresh.RefreshAdapter;
import com.ximalaya.xmlyeducation.widgets.refresh.RefreshRecycleView;
import com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.SwipeLoadMoreListener;
import com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.SwipeRefreshListener;
import com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

public class InnerCourseCategoryFragment extends BaseTabFragment implements OnItemClickListener,
    CourseListContract.CourseListView, LoadMoreListener, SwipeRefreshListener, SwipeLoadMoreListener {

  private RefreshAdapter adapter;
  private List<Object> items;
  private RefreshRecycleView recyclerView;
  private SwipeToLoadLayout swipeLayout;
  private CourseListContract.CourseListPresenter presenter;
  private InnerCourseCategory category;
  private boolean refreshing;
  private ListCourseDataBean listData;
  private int loadedCount;

  @Nullable @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    final Bundle bundle = getArguments();
    // Without arguments or a category, no view or presenter is made, and onActivityCreated checks
    // for that before loading.
    if ( bundle == null ) return null;

    category = bundle.getParcelable("CATEGORY_COURSE");
    if ( category == null ) {
      return null;
    }

    presenter = new CourseListPresenterImpl(this, category);
    final View rootView = inflater.inflate(R.layout.fragment_category_course, container, false);
    recyclerView = (RefreshRecycleView) rootView.findViewById(R.id.recyclerView);
    swipeLayout = (SwipeToLoadLayout) rootView.findViewById(R.id.swipe_layout);
    swipeLayout.setOnRefreshListener(this);

    items = new ArrayList<>();
    adapter = new RefreshAdapter();
    adapter.setItems(items);

    InnerCourseAdapter courseAdapter = new InnerCourseAdapter(getActivity());
    courseAdapter.setClickListener(this);
    // Course rows are registered for CourseBean entries, the only entries onItemClick acts on.
    adapter.register(CourseBean.class, courseAdapter);

    final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setAdapter(adapter);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setIGetData(adapter);
    recyclerView.setIUpdateFooter(adapter);
    recyclerView.setIRefreshMoreData(this);

    return rootView;
  }

  @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if ( presenter != null ) {
      presenter.destroy();
    }
  }


  @Override public int getContentFrameId() {
    return R.id.content_framelayout;
  }

  @Override public void attach(CourseListContract.CourseListPresenter presenter) {

  }

  @Override public void setRefreshing(boolean refreshing) {
    // Repeated values are ignored; when refreshing ends, the adapter is notified so the list
    // redraws with the new data.
    if (this.refreshing == refreshing) {
      return;
    }
    this.refreshing = refreshing;
    swipeLayout.setRefreshing(refreshing);
    if ( !refreshing ) {
      adapter.notifyDataSetChanged();
    }
  }

  @Override public void showCourses(ListCourseDataBean courses) {
    if (courses == null || courses.dataList == null || courses.dataList.size() == 0) {
      return;
    }

    this.listData = courses;
    // A fresh first page resets the count: with totalCount 25 and 10 courses shown, loadedCount is
    // 10 and one footer marker signals that more remain, while totalCount 10 gets the other
    // marker.
    loadedCount = listData.dataList.size();

    items.clear();
    items.addAll(listData.dataList);

    if ( listData.totalCount > loadedCount ) {
      recyclerView.addLoadMoreItem(1010);
    } else {
      recyclerView.addLoadMoreItem(1021);
    }

    adapter.notifyDataSetChanged();
  }

  @Override public void appendCourses(ListCourseDataBean bean) {
    // A null page is shown as no more courses and an empty one as an error; neither changes
    // loadedCount.
    if (bean == null || bean.dataList == null || bean.dataList.size() == 0) {
      if ( bean == null ) {
        recyclerView.showNoMore();
      } else {
        recyclerView.showError();
      }
      adapter.notifyDataSetChanged();
      return;
    }

    // New courses go before the current last entry, which keeps that entry at the end; loadedCount
    // then becomes the next offset, for example 10 + 10 gives 20.
    items.addAll(items.size() -1, bean.dataList);
    loadedCount += bean.dataList.size();

    recyclerView.showLoading();
    adapter.notifyDataSetChanged();
  }

  @Override public void onRefresh() {
    // A pull to refresh is handled by onLoadMore, which reloads the first page.
    onLoadMore();

  }

  @Override public void onLoadMoreRequested() {
    // Asks for 10 courses starting after those already shown.
    presenter.loadMore(loadedCount, 10);
  }

  @Override public void onLoadMore() {
    // The count restarts at 0 and refreshing is set directly, so the presenter's later
    // setRefreshing(false) passes the repeat check and notifies the adapter.
    loadedCount = 0;
    refreshing = true;
    presenter.refresh();
  }

  @Override public void onItemClick(View view, int position) {
    if ( items == null ) return;

    // position indexes items, so it must match the adapter's order; the intent carries the course
    // id, its drag flag and the screen title.
    final Object o = items.get(position);
    if (o instanceof CourseBean) {
      final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://course_album"));
      final CourseBean course = (CourseBean) o;
      intent.putExtra("courseId", course.courseId);
      intent.putExtra("canPlayDrag", course.canPlayDrag);
      intent.putExtra("title", "内部课");
      attachedActivity.startActivity(intent);
    }
  }
}
