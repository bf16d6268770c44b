/*
 * Shows the courses of one category in a paged, pull-to-refresh list. onCreateView reads the
 * category from its arguments and builds a CourseListPresenter for it. The presenter calls back
 * into showCourses for the first page, appendCourses for later pages and setRefreshing when a
 * request ends. courseCount is the running number of loaded courses and becomes the offset of the
 * next page request; a pull refresh resets it to zero. Tapping a course row opens the course album
 * screen through a deep-link intent.
 */
package com.ximalaya.xmlyeducation.pages.discover.goodcourse.fragment;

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
import com.ximalaya.xmlyeducation.bean.category.CourseCategory;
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

public class CategoryCourseFragment extends BaseTabFragment implements OnItemClickListener, CourseBasicContract.CourseView, LoadMoreListener, SwipeRefreshListener, SwipeLoadMoreListener {

    private RefreshRecycleView recyclerView;
    private SwipeToLoadLayout swipeLayout;
    private CourseBasicContract.CoursePresenter presenter;

    private CourseCategory category;
    private String title = "";

    private RefreshAdapter adapter;
    private List<Object> courseList;

    /**
     * Mirrors the spinner state, so setRefreshing only acts when the state changes.
     */
    private boolean loading;
    /**
     * Number of courses now in the list. showCourses sets it to the first page's size and
     * appendCourses adds each page's size, so after a 10-item first page and one 10-item page it
     * is 20, the offset of the next request.
     */
    private int courseCount;

    private ListCourseDataBean courseData;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // With no arguments or no category, null is returned and no list view is created.
        Bundle bundle = getArguments();
        if (bundle == null) {
            return null;
        }
        category = bundle.getParcelable("CATEGORY_COURSE");
        title = bundle.getString("title");

        if (category == null) {
            return null;
        }
        // The presenter keeps this fragment as its view and uses the category for every request.
        presenter = new CourseListPresenter(this, category);
        View view = inflater.inflate(R.layout.fragment_category_course, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);

        swipeLayout = view.findViewById(R.id.swipe_layout);
        swipeLayout.setOnRefreshListener(this);

        courseList = new ArrayList<>();
        // adapter and courseList share one list object, so later edits to courseList followed by
        // notifyDataSetChanged are what the list shows.
        adapter = new RefreshAdapter();
        adapter.setItems(courseList);

        InnerCourseAdapter innerCourseAdapter = new InnerCourseAdapter(getActivity());
        innerCourseAdapter.setClickListener(this);
        // Only CourseBean items are bound by InnerCourseAdapter, and its clicks come back to
        // onItemClick.
        adapter.register(CourseBean.class, innerCourseAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        //设置布局管理器
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        // The recycler view pulls data and footer updates from the adapter and calls this fragment
        // back when it needs more data.
        recyclerView.setIGetData(adapter);
        recyclerView.setIUpdateFooter(adapter);
        recyclerView.setIRefreshMoreData(this);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // In CourseListPresenter, destroy shows the loading status and then calls refresh, so this
        // starts the first fetch once the activity exists.
        presenter.destroy();
    }

    @Override
    public void onRefresh() {
        // A pull refresh runs the same reset and reload as onLoadMore.
        onLoadMore();

    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // Returns early when the state is unchanged. When refreshing turns off, the list is
        // redrawn to show data added in the meantime.
        if (this.loading == refreshing) {
            return;
        }
        this.loading = refreshing;
        swipeLayout.setRefreshing(refreshing);
        if (!refreshing) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showCourses(ListCourseDataBean listCourseDataBean) {
        // Empty or missing pages are ignored here, so the previous list stays on screen; the
        // presenter passes null after a failed first load.
        if (listCourseDataBean == null || listCourseDataBean.dataList == null || listCourseDataBean.dataList.size() == 0) {
            return;
        }

        this.courseData = listCourseDataBean;
        courseCount = this.courseData.dataList.size();

        // Replaces rather than appends, because this is the first page after a refresh.
        this.courseList.clear();
        this.courseList.addAll(courseData.dataList);
        // With totalCount 25 and 10 loaded, footer 1010 is added; with totalCount 10 and 10
        // loaded, footer 1021 is added.
        if (courseData.totalCount > courseCount) {
            recyclerView.addLoadMoreItem(1010);
        } else {
            recyclerView.addLoadMoreItem(1021);
        }

        adapter.notifyDataSetChanged();

    }

    @Override
    public void appendCourses(ListCourseDataBean listCourseDataBean) {
        if (listCourseDataBean == null || listCourseDataBean.dataList == null || listCourseDataBean.dataList.size() == 0) {
            // A null page, which the presenter passes when the request fails, shows 加载失败
            // (showNoMore sets 1001). A page with no items shows 没有更多了 (showError sets 1021).
            if (listCourseDataBean == null) {
                recyclerView.showNoMore();
            } else {
                recyclerView.showError();
            }
            adapter.notifyDataSetChanged();
            return;
        }
        // New courses go in before the current last entry, which stays at the end of the list.
        // courseCount then grows by the page size.
        courseList.addAll(courseList.size() - 1, listCourseDataBean.dataList);
        courseCount = courseCount + listCourseDataBean.dataList.size();
        recyclerView.showLoading();
        adapter.notifyDataSetChanged();

    }

    @Override
    public void attach(CourseBasicContract.CoursePresenter presenter) {

    }

    @Override
    public void onLoadMoreRequested() {
        // Requests the next 10 courses, starting at courseCount.
        presenter.loadCourses(courseCount, 10);
    }

    @Override
    public void onLoadMore() {
        // Resets the offset and marks loading before refresh, so the presenter's later
        // setRefreshing(false) passes the change check and redraws the list.
        courseCount = 0;
        loading = true;
        presenter.refresh();
    }

    @Override
    public void onItemClick(View view, int position) {
        // Only CourseBean rows navigate; other rows are ignored. The intent carries the course id
        // and the title read from this fragment's arguments.
        if (courseList == null) {
            return;
        }

        Object data = courseList.get(position);
        if (data instanceof CourseBean) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://course_album"));
            intent.putExtra("courseId", ((CourseBean) data).courseId);
            intent.putExtra("title", title);
            attachedActivity.startActivity(intent);
        }
    }

    @Override
    public int getContentFrameId() {
        return R.id.content_framelayout;
    }
}
