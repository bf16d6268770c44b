/*
 * Shows a pull-to-refresh, load-more list of internal courses inside a discover tab. onCreateView
 * wires a RefreshAdapter over one shared dataList, registers InnerCourseAdapter for CourseBean
 * rows and creates the presenter, and onActivityCreated then calls start(). The presenter writes
 * back through showCourses, which replaces the list and adds a load-more footer, and
 * appendCourses, which inserts new items before the last entry. Swipes and load-more requests go
 * back to the presenter, and a tap on a course opens its album page by intent.
 */
package com.ximalaya.xmlyeducation.pages.discover.inner;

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
import com.ximalaya.xmlyeducation.bean.course.CourseBean;
import com.ximalaya.xmlyeducation.bean.course.listcourses.ListCourseDataBean;
import com.ximalaya.xmlyeducation.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.xmlyeducation.pages.common.adapter.OnItemClickListener;
import com.ximalaya.xmlyeducation.pages.discover.DiscoverHost;
import com.ximalaya.xmlyeducation.pages.discover.book.fragment.BookListContract;
import com.ximalaya.xmlyeducation.utils.ToastUtils;
import com.ximalaya.xmlyeducation.widgets.refresh.LoadMoreListener;
import com.ximalaya.xmlyeducation.widgets.refresh.RefreshAdapter;
import com.ximalaya.xmlyeducation.widgets.refresh.RefreshRecycleView;
import com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.SwipeRefreshListener;
import com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

public class InnerCourseFragment extends BaseTabFragment implements OnItemClickListener,
        InnerCourseContract.InnerViewContract, LoadMoreListener, SwipeRefreshListener {

    /**
     * Course count as tracked here; after an append it is dataList's size minus its last entry.
     */
    private int itemCount;
    private InnerCourseContract.InnerPresenterContract presenter;

    private SwipeToLoadLayout swipeLayout;
    private RefreshRecycleView recyclerView;
    private RefreshAdapter adapter;
    /**
     * Mirrors the swipe layout's state so setRefreshing can skip repeat calls and onRefresh can
     * ignore a swipe while a reload runs.
     */
    private boolean refreshing;
    /**
     * The same list the RefreshAdapter renders; changing it here shows on screen after
     * notifyDataSetChanged.
     */
    private List dataList;

    private DiscoverHost parent;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_inner_course_list, container, false);
        recyclerView = root.findViewById(R.id.recycler_view);
        swipeLayout = root.findViewById(R.id.swipe_to_load_layout);
        swipeLayout.setOnRefreshListener(this);

        adapter = new RefreshAdapter();
        dataList = new ArrayList<>();
        adapter.setItems(dataList);
        recyclerView.setAdapter(adapter);
        recyclerView.setIUpdateFooter(adapter);
        recyclerView.setIGetData(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        InnerCourseAdapter courseAdapter = new InnerCourseAdapter(getActivity());
        courseAdapter.setClickListener(this);
        adapter.register(CourseBean.class, courseAdapter);
        // Load-more requests from the list arrive at onLoadMoreRequested.
        recyclerView.setIRefreshMoreData(this);
        presenter = new InnerCoursePresenter(this);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so presenter is already set; start shows loading and requests
        // the first list.
        presenter.start();
    }

    @Override
    public void attach(BookListContract.BookListPresenterApi callback) {
    }

    @Override
    public void setRefreshing(boolean show) {
        // Returns early when the state is unchanged, so repeat calls neither touch the swipe
        // layout nor redraw the list.
        if (refreshing == show) {
            return;
        }
        refreshing = show;
        swipeLayout.setRefreshing(show);
        if (!show) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showCourses(ListCourseDataBean dataHolder) {
        if(dataHolder != null && dataHolder.dataList != null && dataHolder.dataList.size() != 0) {
            itemCount = dataHolder.dataList.size();
            dataList.clear();
            dataList.addAll(dataHolder.dataList);
            // Footer choice: totalCount 150 with 100 items loaded adds the footer for further
            // items (1010); totalCount 100 adds the no-more footer.
            if (dataHolder.totalCount > itemCount) {
                recyclerView.addLoadMoreItem(1010);
            } else {
                // No more
                recyclerView.addLoadMoreItem(1021);
            }
            adapter.notifyDataSetChanged();
        } else {
            // A non-null response with totalCount 0 empties the list and shows status 20 with the
            // empty-list message; null, or a nonzero total with no items, leaves the screen as it
            // was.
            if (dataHolder != null && dataHolder.totalCount == 0) {
                itemCount = 0;
                dataList.clear();
                adapter.notifyDataSetChanged();
                showStatus(20, -1, "暂无课程", null);
            }
        }
    }

    @Override
    public void appendCourses(ListCourseDataBean dataHolder) {
        if(dataHolder != null && dataHolder.dataList != null && dataHolder.dataList.size() != 0) {
            // Inserting at size - 1 puts new courses before the last entry; e.g. size 101 plus 5
            // new items gives size 106 and itemCount 105.
            dataList.addAll(dataList.size() - 1, dataHolder.dataList);
            itemCount = dataList.size() - 1;
            if (dataHolder.totalCount > itemCount) {
                recyclerView.showLoading();
            } else {
                // showError() sets the no-more footer (1021).
                recyclerView.showError();
            }
            adapter.notifyDataSetChanged();
        } else {
            // Null switches the footer to no more; a non-null page with no items calls showError
            // instead.
            if (dataHolder == null) {
                recyclerView.showNoMore();
            } else {
                recyclerView.showError();
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // The offset is dataList's size without its last entry, so the next page starts right
        // after the shown items, five at a time.
        presenter.loadMoreCourses(dataList.size() - 1, 5);
    }

    @Override
    public void onRefresh() {
        // A swipe while a reload is running is ignored.
        if (refreshing) {
            return;
        }
        itemCount = 0;
        refreshing = true;
        presenter.loadCourses();
        if(parent != null) {
            parent.initEmptyView();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser) {
            // Records a page visit each time the tab becomes visible.
            SimpleTrackHelper.Companion.getInstance().recordInnerCoursePage();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        if(dataList == null) {
            return;
        }
        Object object = dataList.get(position);
        // Only CourseBean entries open a page; any other entry in dataList is ignored on tap.
        if(object instanceof CourseBean) {

            // Opens the course album through an implicit VIEW intent carrying the course id, the
            // drag flag and a fixed title; attachedActivity comes from the base fragment.
            Intent intent = new Intent(Intent.ACTION_VIEW ,
                    Uri.parse("bily://course_album"));
            CourseBean item = (CourseBean) object;
            intent.putExtra("courseId", item.courseId);
            intent.putExtra("canPlayDrag", item.canPlayDrag);
            intent.putExtra("title", "内部课");
            attachedActivity.startActivity(intent);
        }
    }

    @Override
    public void showNetworkError() {
        ToastUtils.INSTANCE.showToast(getActivity());
    }

    @Override
    public int getContentFrameId() {
        return R.id.content_framelayout;
    }
}
