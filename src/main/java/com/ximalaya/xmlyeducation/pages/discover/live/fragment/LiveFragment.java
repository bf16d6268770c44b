/*
 * Shows the main live listing, made of LiveDataList and BaseCategoriesBean entries, in one
 * scrolling list with pull-to-refresh and a load-more footer. A first page from the presenter is
 * only cached in dataBean, and the list is rebuilt from that cache when clearStatus runs. Later
 * pages extend both the cache and the shown list. offset counts the lessons held, so the footer's
 * next request continues after them. A pull to refresh resets offset and asks the presenter to
 * start again.
 */
package com.ximalaya.xmlyeducation.pages.discover.live.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseTabFragment;
import com.ximalaya.xmlyeducation.bean.category.BaseCategoriesBean;
import com.ximalaya.xmlyeducation.bean.live.LiveDataBean;
import com.ximalaya.xmlyeducation.bean.live.LiveDataList;
import com.ximalaya.xmlyeducation.pages.discover.DiscoverHost;
import com.ximalaya.xmlyeducation.pages.discover.live.GoodCourseCategoryBinder;
import com.ximalaya.xmlyeducation.pages.discover.live.LiveCourseBinder;
import com.ximalaya.xmlyeducation.utils.ToastUtils;
import com.ximalaya.xmlyeducation.widgets.refresh.LoadMoreListener;
import com.ximalaya.xmlyeducation.widgets.refresh.RefreshAdapter;
import com.ximalaya.xmlyeducation.widgets.refresh.RefreshRecycleView;
import com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.SwipeLoadMoreListener;
import com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.SwipeRefreshListener;
import com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播课程列表
 */

public class LiveFragment extends BaseTabFragment implements LiveContract.LiveContractView,LoadMoreListener,
        SwipeRefreshListener, SwipeLoadMoreListener{

    private LiveContract.LiveContractPresenter presenter;
    private RefreshAdapter adapter;
    private RefreshRecycleView recyclerView;
    private ConstraintLayout rootLayout;
    private GoodCourseCategoryBinder categoryDelegate;
    private LiveCourseBinder dataDelegate;
    private SwipeToLoadLayout swipeLayout;
    /**
     * Lessons already shown; the offset of the next page request.
     */
    private int offset;

    private List<Object> dataList;

    /**
     * Last first page, kept so clearStatus can rebuild the list; appendPage adds to it too.
     */
    private LiveDataBean dataBean;
    /**
     * Mirrors the swipe layout's refreshing state, so setRefreshing can skip calls that change
     * nothing.
     */
    private boolean refreshing;
    private DiscoverHost discoverContainer;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_live_main, container, false);
        rootLayout = view.findViewById(R.id.content_live);
        swipeLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipe_toload_layout);
        recyclerView = (RefreshRecycleView) view.findViewById(R.id.swipe_target);



        // dataList must exist before the adapter is given it, and this same object is filled
        // later.
        dataList = new ArrayList<>();

        presenter = new LiveDataPresenter(this);


        adapter = new RefreshAdapter();

        adapter.setItems(dataList);
        FragmentActivity activity = getActivity();
        dataDelegate = new LiveCourseBinder(activity);
        categoryDelegate = new GoodCourseCategoryBinder(activity);
        // Each entry's class picks its binder: LiveDataList entries and BaseCategoriesBean entries
        // each use their own.
        adapter.register(LiveDataList.class, dataDelegate);
        adapter.register(BaseCategoriesBean.class,categoryDelegate);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setIGetData(adapter);
        recyclerView.setIUpdateFooter(adapter);
        // The footer's load-more request calls onLoadMoreRequested here.
        recyclerView.setIRefreshMoreData(this);

        initEmptyView();

        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Runs once the activity exists, after onCreateView has built the views and the presenter.
        presenter.destroy();
    }

    @Override
    public void attach(LiveContract.LiveContractPresenter presenter) {
        this.presenter = presenter;
    }


    public void initEmptyView() {
        swipeLayout.setOnRefreshListener(this);
    }


    @Override
    public void clearStatus() {
        // The cached first page is put into the list before the base class clears its status.
        showCachedList();
        super.clearStatus();
    }

    private void showCachedList() {
        // With no cached page the list is left unchanged, so clearing a status before any data
        // arrives keeps the list as it was.
        if(dataBean == null || dataBean.getDataList() == null || dataBean.getDataList().size() ==0){

            return;
        }
        dataList.clear();

        if (dataBean != null && dataBean.getDataList() != null && dataBean.getDataList().size() > 0) {

            // For example, 10 lessons with totalCount 30 set offset 10 and footer 1010, while
            // totalCount 10 sets 1021.
            offset = dataBean.getDataList().size();
            dataList.addAll(dataBean.getDataList());

            if (dataBean.getTotalCount() > offset) {
                recyclerView.addLoadMoreItem(1010);

            } else {
                recyclerView.addLoadMoreItem(1021);
            }

        }
        adapter.notifyDataSetChanged();

        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        },100);
    }

    @Override
    public void onLoadMore() {
        // Reloads from offset 0. Setting refreshing here first means a later setRefreshing(true)
        // returns early and leaves the swipe layout's own pull indicator in place, while
        // setRefreshing(false) still hides it.
        offset = 0;
        refreshing = true;
        presenter.start();
        // The host is told only when one has been set.
        if (discoverContainer != null) {
            discoverContainer.initEmptyView();
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // Repeated calls with the same value do nothing; when refreshing ends, the adapter is
        // notified so the list redraws.
        if (this.refreshing == refreshing) {
            return;
        }
        this.refreshing = refreshing;
        swipeLayout.setRefreshing(refreshing);
        if (!refreshing){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        // A pull to refresh runs the same reload as onLoadMore, from offset 0.
        onLoadMore();

    }

    @Override
    public void onLoadMoreRequested() {
        // Asks for 10 more lessons starting after the ones already loaded.
        presenter.loadPage(offset, 10);
    }

    @Override
    public void showFirstPage(LiveDataBean data) {

        // Empty pages are ignored, so an empty reload keeps the previous cache.
        if (data == null || data.getDataList() == null || data.getDataList().size() == 0) {
            return;
        }

        // Only cached; nothing is shown until clearStatus runs showCachedList.
        this.dataBean = data;

    }

    @Override
    public void appendPage(LiveDataBean data) {

        if (data == null || data.getDataList() == null || data.getDataList().size() == 0) {

            // Same split as the course tab: null goes to showNoMore, an empty page to showError.
            if (data == null) {
                recyclerView.showNoMore();
            } else {
                recyclerView.showError();
            }

        } else {

            // dataBean must already hold a first page here; adding to its list keeps the cache
            // complete, so a later clearStatus rebuilds every loaded lesson.
            dataBean.getDataList().addAll(data.getDataList());

            dataList.addAll(data.getDataList());
            // For example, offset 10 plus a page of 10 gives 20.
            offset += data.getDataList().size();
            recyclerView.showLoading();
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void showError() {
        // An error only shows a toast; the list keeps its content.
        ToastUtils.INSTANCE.showToast(getActivity());
    }

    @Override
    public int getContentFrameId() {
        return R.id.content_live;
    }
}
