/*
 * Shows one public-course category as a vertical list with swipe refresh and a load-more footer,
 * driven by PublicCourseCategoryPresenter. onCreateView builds the presenter and adapters, and
 * onActivityCreated starts the first fetch through the presenter. The presenter answers with
 * showCourseList for the first page, which replaces the items and adds the footer. It answers with
 * appendCourseList for later pages, which inserts them before that footer. loadedCount, shared by
 * these callbacks and onLoadMoreRequested, is the offset of the next page, and tapping a course
 * opens its album through an implicit intent.
 */
package com.ximalaya.xmlyeducation.pages.discover.publiccourse.fragment;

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
import com.ximalaya.xmlyeducation.bean.category.PublicCourseCategory;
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

public class PublicCourseCategoryFragment extends BaseTabFragment implements OnItemClickListener, PublicCourseCategoryContract.View,
        LoadMoreListener, SwipeRefreshListener, SwipeLoadMoreListener {
    private PublicCourseCategoryContract.Presenter presenter;
    /**
     * Last first page shown; set only by showCourseList, so an empty or failed reload leaves it
     * unchanged.
     */
    private ListCourseDataBean courseData;

    private PublicCourseCategory category;
    private SwipeToLoadLayout swipeLayout;
    private RefreshRecycleView recyclerView;
    private RefreshAdapter adapter;
    private List<Object> items;
    /**
     * Number of courses in items, not counting the footer; sent as the offset of the next page.
     */
    private int loadedCount;
    /**
     * Last loading state pushed to the swipe layout, so setLoading acts only on a change.
     */
    private boolean refreshing;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // Without arguments or a CATEGORY_COURSE category, no view and no presenter are created.
        if (arguments == null) {
            return null;
        }

        category = arguments.getParcelable("CATEGORY_COURSE");
        if (category == null) {
            return null;
        }

        presenter = new PublicCourseCategoryPresenter(this, category);

        View view = inflater.inflate(R.layout.fragment_category_course, container,false);
        recyclerView = view.findViewById(R.id.recyclerView);
        swipeLayout = view.findViewById(R.id.swipe_layout);
        swipeLayout.setOnRefreshListener(this);

        items = new ArrayList<>();
        adapter = new RefreshAdapter();
        adapter.setItems(items);
        InnerCourseAdapter courseAdapter = new InnerCourseAdapter(getActivity());
        courseAdapter.setClickListener(this);
        adapter.register(CourseBean.class, courseAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setIGetData(adapter);
        recyclerView.setIUpdateFooter(adapter);
        recyclerView.setIRefreshMoreData(this);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // presenter.destroy() shows the loading status and requests the first page, so the initial
        // load starts here.
        presenter.destroy();
    }

    @Override
    public void attach(PublicCourseCategoryContract.Presenter presenter) {

    }

    @Override
    public void setLoading(boolean isLoading) {
        // Repeated calls with the same state are ignored; onLoadMore sets refreshing to true
        // first, so after a swipe refresh only the closing false call reaches the swipe layout.
        if (refreshing == isLoading) {
            return;
        }
        refreshing = isLoading;

        swipeLayout.setRefreshing(isLoading);
        if (!isLoading) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showCourseList(ListCourseDataBean courseList) {
        // A null or empty first page is ignored and the current rows stay; the presenter relies on
        // this when it passes null after an error.
        if (courseList == null || courseList.dataList == null || courseList.dataList.size() == 0) {
            return;
        }

        this.courseData = courseList;
        loadedCount = courseData.dataList.size();
        items.clear();
        items.addAll(this.courseData.dataList);

        // For example, totalCount 25 with 10 loaded takes the first footer state, while 8 of 8
        // takes the second.
        if (courseData.totalCount > loadedCount) {
            recyclerView.addLoadMoreItem(1010);
        } else {
            recyclerView.addLoadMoreItem(1021);
        }
        adapter.notifyDataSetChanged();
    }


    @Override
    public void appendCourseList(ListCourseDataBean loadedBmCourse) {
        // A null page, which the presenter sends on error or for a cached later page, calls
        // showNoMore, while a missing or empty list calls showError; neither changes items or
        // loadedCount.
        if (loadedBmCourse == null || loadedBmCourse.dataList == null || loadedBmCourse.dataList.size() == 0) {
            if (loadedBmCourse == null) {
                recyclerView.showNoMore();
            } else {
                recyclerView.showError();
            }

            adapter.notifyDataSetChanged();
            return;
        }

        // insert before the trailing load-more item
        items.addAll(items.size() - 1, loadedBmCourse.dataList);
        // With 10 courses plus the footer (size 11), a 10-course page goes in at index 10, leaving
        // the footer at 20 and loadedCount at 20; this needs the footer from showCourseList to be
        // the last item.
        loadedCount += loadedBmCourse.dataList.size();

        recyclerView.showLoading();

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadMoreRequested() {
        // A page size of 10 matches the first page the presenter requests, so offsets line up with
        // what was loaded.
        presenter.loadMore(loadedCount, 10);
    }

    @Override
    public void onRefresh() {
        // A swipe refresh takes the same path as onLoadMore, which refetches the first page rather
        // than appending.
        onLoadMore();

    }

    @Override
    public void onLoadMore() {
        // loadedCount stays 0 until showCourseList sets it again, so a load-more requested in
        // between asks for offset 0.
        loadedCount = 0;
        refreshing = true;
        presenter.reload();
    }

    @Override
    public int getContentFrameId() {
        return R.id.content_framelayout;
    }

    @Override
    public void onItemClick(View view, int position) {
        if (items == null) {
            return;
        }

        // position indexes items directly; only CourseBean entries open the album, so a tap on the
        // footer does nothing.
        Object bean = items.get(position);
        if (bean instanceof CourseBean) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://course_album"));
            CourseBean courseBean = (CourseBean) bean;
            intent.putExtra("courseId", courseBean.courseId);
            intent.putExtra("canPlayDrag", courseBean.canPlayDrag);
            intent.putExtra("title", "公开课");
            attachedActivity.startActivity(intent);
        }
    }
}
