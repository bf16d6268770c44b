/*
 * Shows one class's courses in a pull-to-refresh list with a load-more footer, driven by a
 * ClassCoursePresenter built from the class_id argument. The first load starts from
 * onActivityCreated. A pull resets loadedCount and asks the presenter to refresh, and the
 * presenter answers with showCourses, which replaces the list, and then setRefreshing(false).
 * Paging asks for 10 courses starting at loadedCount, and the answer arrives through
 * appendCourses. The items list is shared with the RefreshAdapter, so each change to it is
 * followed by notifyDataSetChanged. Taps on course rows open that course's album screen.
 */
package com.ximalaya.xmlyeducation.pages.discover.classes.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseTabFragment;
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

public class ClassCourseFragment extends BaseTabFragment implements OnItemClickListener, ClassCourseContract.View, LoadMoreListener, SwipeRefreshListener, SwipeLoadMoreListener {

    //=============== Widget ==============
    private RefreshRecycleView recyclerView;
    private SwipeToLoadLayout swipeLayout;

    //=============== Adapter =============
    private List<Object> items;
    private RefreshAdapter adapter;

    //============= Flag & Id ============
    private boolean refreshing;
    /**
     * Number of courses held, used as the start offset of the next page. It is reset to 0 on
     * refresh, set on showCourses and increased on each append.
     */
    private int loadedCount;
    private long classId;

    //============= Bean =================
    private ClassCourseContract.Presenter presenter;
    private ListCourseDataBean courseData;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // 1. Init UI and attach event listener.
        classId = getArguments().getLong("class_id");
        // getArguments() must carry a long under "class_id". The presenter is created here, so it
        // exists before onActivityCreated uses it.
        presenter = new ClassCoursePresenter(this, classId);
        View view = inflater.inflate(R.layout.fragment_category_course, container, false);
        recyclerView = (RefreshRecycleView) view.findViewById(R.id.recyclerView);
        swipeLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipe_layout);
        swipeLayout.setOnRefreshListener(this);
        
        // The adapter shares this list, so later clear, addAll and insert calls on items change
        // what the list shows once notifyDataSetChanged runs.
        items = new ArrayList<>();
        adapter = new RefreshAdapter();
        adapter.setItems(items);
        
        InnerCourseAdapter courseAdapter = new InnerCourseAdapter(getActivity());
        courseAdapter.setClickListener(this);
        // CourseBean entries are drawn by InnerCourseAdapter, and taps on them come back to
        // onItemClick with the position in items.
        adapter.register(CourseBean.class, courseAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter serves both as the data source and as the footer updater, and the fragment
        // is the callback for fetching more data.
        recyclerView.setIGetData(adapter);
        recyclerView.setIUpdateFooter(adapter);
        recyclerView.setIRefreshMoreData(this);

        return view;
    }

    /**
     * presenter.destroy() in the shown presenter shows the loading status and then refreshes, so
     * this is where the first page is requested.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 2. Trigger load course.
        presenter.destroy();
    }

    @Override
    public int getContentFrameId() {
        return R.id.content_framelayout;
    }

    @Override
    public void attach(ClassCourseContract.Presenter presenter) {

    }

    /**
     * The call is a no-op when the state does not change. onLoadMore sets refreshing to true
     * without touching swipeLayout, so the later setRefreshing(false) still passes this check,
     * stops the spinner and redraws the list.
     */
    @Override
    public void setRefreshing(boolean refreshing) {
        if (this.refreshing == refreshing) {
            return;
        }
        this.refreshing = refreshing;
        swipeLayout.setRefreshing(refreshing);

        if (!refreshing) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A null or empty page is ignored, so the previous list stays on screen. This covers the
     * presenter's failure path, which passes null.
     */
    @Override
    public void showCourses(ListCourseDataBean data) {
        // 1. Refresh ui
        if (data == null || data.dataList == null || data.dataList.size() == 0) {
            return;
        }

        courseData = data;
        loadedCount = courseData.dataList.size();

        // Replaces the whole list, so a refresh never leaves older pages behind.
        items.clear();
        items.addAll(courseData.dataList);

        // Chooses the footer mode. For example, 10 courses loaded of a totalCount of 25 gives 25 >
        // 10 and the first code; 25 of 25 gives the second code.
        if (courseData.totalCount > loadedCount) {
            recyclerView.addLoadMoreItem(1010);
        } else {
            recyclerView.addLoadMoreItem(1021);
        }


        adapter.notifyDataSetChanged();
    }

    /**
     * A null page shows the no-more footer, and a non-null but empty page shows the error footer.
     * The presenter passes null both for a missing response and for a failed request.
     */
    @Override
    public void appendCourses(ListCourseDataBean courses) {
        // 1. Refresh ui
        if (courses == null || courses.dataList == null || courses.dataList.size() == 0) {
            if (null == courses) {
                recyclerView.showNoMore();
            } else {
                recyclerView.showError();
            }

            adapter.notifyDataSetChanged();
            return;
        }

        // Inserts the courses ahead of the last entry in items, so the list must already hold at
        // least one entry there. With 11 entries, for example, the new ones start at index 10.
        items.addAll(items.size() - 1, courses.dataList);
        loadedCount += courses.dataList.size();
        recyclerView.showLoading();
        adapter.notifyDataSetChanged();
    }

    /**
     * A pull-to-refresh does the same as onLoadMore, which restarts from the first page.
     */
    @Override
    public void onRefresh() {
        onLoadMore();

    }

    /**
     * Requests the next page of 10 at the current offset; after a first page of 10 this asks for
     * start 10.
     */
    @Override
    public void onLoadMoreRequested() {
        presenter.loadCourses(loadedCount, 10);
    }

    /**
     * Resets the offset and flags refreshing before the presenter clears its cache and reloads
     * page one at start 0. The flag lets setRefreshing(false) take effect when the answer arrives.
     */
    @Override
    public void onLoadMore() {
        loadedCount = 0;
        refreshing = true;
        presenter.refresh();

    }

    /**
     * position indexes items directly. Only CourseBean entries react: they open the course album
     * screen with the courseId and a fixed title as extras.
     */
    @Override
    public void onItemClick(View itemView, int position) {
        if ((items == null)) {
            return;
        }

        Object obj = items.get(position);

        if (obj instanceof CourseBean) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://course_album"));
            intent.putExtra("courseId", ((CourseBean) obj).courseId);
            intent.putExtra("title", "我的班级");
            attachedActivity.startActivity(intent);
        }
    }
}
