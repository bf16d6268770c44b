/*
 * Shows the user's subscribed courses in one refreshable list, or recommended courses when there
 * are none, and acts as the view for SubscribePresenter. items is the list the RefreshAdapter
 * renders. Each show method clears and rebuilds it starting with a title row, and each append
 * method inserts a page ahead of its last entry. loadedCount counts the loaded data rows and
 * becomes the next page offset, while the presenter and the title binder read back hasMore and
 * orderByTime. Every resume triggers a full reload.
 */
package com.ximalaya.xmlyeducation.pages.study.subscribe;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseTabFragment;
import com.ximalaya.xmlyeducation.bean.course.CourseBean;
import com.ximalaya.xmlyeducation.bean.recommend.ListRecommendDataBean;
import com.ximalaya.xmlyeducation.bean.subscribe.ListSubscribeDataBean;
import com.ximalaya.xmlyeducation.bean.subscribe.SubscribeBean;
import com.ximalaya.xmlyeducation.bean.subscribe.SubscribeCourseDataBean;
import com.ximalaya.xmlyeducation.bean.subscribe.SubscribeStudyListDataBean;
import com.ximalaya.xmlyeducation.config.AppConfig;
import com.ximalaya.xmlyeducation.pages.common.PartLoadingFragment;
import com.ximalaya.xmlyeducation.pages.common.model.ActionItem;
import com.ximalaya.xmlyeducation.utils.ToastUtils;
import com.ximalaya.xmlyeducation.widgets.refresh.LoadMoreListener;
import com.ximalaya.xmlyeducation.widgets.refresh.RefreshAdapter;
import com.ximalaya.xmlyeducation.widgets.refresh.RefreshRecycleView;
import com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.SwipeLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订阅
 */

public class SubscribeCourseFragment extends BaseTabFragment implements SubscribeContract.SubscribeView, LoadMoreListener, SwipeLoadMoreListener {


    private RefreshRecycleView recyclerView;

    /**
     * Shared by reference with the adapter; every change here is followed by notifyDataSetChanged
     * so the list redraws.
     */
    private List<Object> items;
    private RefreshAdapter adapter;
    private SubscribeContract.SubscribePresenter presenter;
    private boolean editMode;
    /**
     * Number of data rows loaded, not counting the title or placeholder rows; it is used as the
     * offset for the next page.
     */
    private int loadedCount;

    private boolean hasMore = false;
    private boolean orderByTime = true;  // 进入时默认为最新订阅排序

    @Nullable
    private SubscribeListener listener;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Read before the list is built so the first title row shows the stored sort order instead
        // of the default.
        loadSortPreference();

        final View view = inflater.inflate(R.layout.fragment_subscrbe, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);

        // Created here with this view; setPresenter can replace it later.
        presenter = new SubscribePresenter(this);
        items = new ArrayList<>();
        adapter = new RefreshAdapter();
        adapter.setItems(items);
        // Each item class maps to one binder; the binders receive this fragment or the presenter
        // so row actions can reload the list or change the sort order.
        adapter.register(SubscribeTitleItem.class, new SubscribeTitleBinder(getContext(), this));
        adapter.register(ActionItem.class, new SubscribeMarginBinder(getContext()));
        adapter.register(SubscribeMoreItem.class, new NoSubscribeBinder(getActivity()));
        adapter.register(SubscribeCourseDataBean.class, new SubscribeCourseBinder(getActivity(), presenter, this));
        adapter.register(SubscribeStudyListDataBean.class, new SubscribeListAdapter(getActivity(), presenter));

        adapter.register(CourseBean.class, new CourseRecommendAdapter(getActivity()));

        final LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(manager);
        // The adapter serves as the data source and the footer updater, and this fragment receives
        // load-more requests.
        recyclerView.setIGetData(adapter);
        recyclerView.setIUpdateFooter(adapter);
        recyclerView.setIRefreshMoreData(this);


        return view;
    }

    /**
     * 从偏好设置加载上次选择的排序类型
     */
    private void loadSortPreference() {
        final Context context = getContext();
        // Without a context the default order, newest subscription first, stays in place.
        if (context == null) {
            return;
        }

        // Uses the same preferences file and key that SubscribeTitleBinder writes when the user
        // picks an order.
        SharedPreferences preferences = context.getSharedPreferences(
                AppConfig.subscribeCourseKey, Context.MODE_PRIVATE);
        orderByTime = preferences.getBoolean(AppConfig.subscribeSortTypeKey, true);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter.destroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume restarts loading from scratch through onLoadMore.
        onLoadMore();
    }

    @Override
    public void onLoadMore() {
        // Paging restarts from zero. editMode is forced to true so that a later setEditMode(false)
        // from the presenter passes the unchanged check and notifies the listener.
        loadedCount = 0;
        editMode = true;

        presenter.loadSubscribes();
    }

    @Override
    public void setEditMode(boolean edit) {
        // Repeated calls with the same value do nothing; only a change to false notifies the
        // subscribe listener and redraws the list.
        if (editMode == edit) {
            return;
        }
        editMode = edit;
        if (!editMode) {
            notifySubscribeChanged();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showSubscribeList(ListSubscribeDataBean list) {
        // Example: 5 subscriptions with totalCount 12 give loadedCount 5 and footer 1010, while
        // totalCount 5 gives 1021. A null list leaves the screen unchanged.
        if (list != null && list.dataList != null && list.dataList.size() != 0) {
            recyclerView.setVisibility(View.VISIBLE);
            loadedCount = list.dataList.size();
            items.clear();
            items.add(new SubscribeTitleItem("我的订阅", orderByTime));
            for (SubscribeBean subs : list.dataList) {
                // Only each SubscribeBean's inner item is added, so these rows bind through the
                // binder registered for that item's class.
                items.add(subs.item);
            }
            if (list.totalCount > loadedCount) {
                recyclerView.addLoadMoreItem(1010);
            } else {
                recyclerView.addLoadMoreItem(1021);
            }
            adapter.notifyDataSetChanged();
        } else if (list != null) {
            // 没有订阅条目时只保留标题
            recyclerView.setVisibility(View.VISIBLE);
            loadedCount = 0;
            items.clear();
            items.add(new SubscribeTitleItem("我的订阅", orderByTime));
            // With no rows, any positive totalCount still selects 1010.
            if (list.totalCount > loadedCount) {
                recyclerView.addLoadMoreItem(1010);
            } else {
                recyclerView.addLoadMoreItem(1021);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setPresenter(SubscribeContract.SubscribePresenter subscribePresenter) {
        this.presenter = subscribePresenter;
    }

    @Override
    public void appendSubscribeList(ListSubscribeDataBean list) {
        // A null response shows the failed footer (1001). An empty page shows the no-more footer (1021).
        if (list == null || list.dataList == null || list.dataList.size() == 0) {
            if (list == null) {
                recyclerView.showNoMore();
            } else {
                recyclerView.showError();
            }
            adapter.notifyDataSetChanged();
        } else {
            // New rows go in ahead of the current last entry. This needs items to be non-empty,
            // which holds after any show call that rebuilt the list with its title row.
            List<?> subList = list.toSubBean();
            if (subList != null) {
                items.addAll(items.size() - 1, subList);
                loadedCount += subList.size();
            }
            recyclerView.showLoading();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showRecommendList(ListRecommendDataBean listRecommendDataBean) {
        if (listRecommendDataBean == null || listRecommendDataBean.dataList == null || listRecommendDataBean.dataList.size() == 0) {

        } else {
            recyclerView.setVisibility(View.VISIBLE);
            // A null conversion leaves the current items untouched.
            List<CourseBean> courseBeanList = listRecommendDataBean.toCourseBean();

            if (courseBeanList == null) {
                return;
            }

            // The title, the placeholder, then the recommended courses; paging starts after them.
            loadedCount = courseBeanList.size();
            items.clear();
            items.add(new SubscribeTitleItem("我的订阅", orderByTime));
            // 无订阅时占位
            items.add(new SubscribeMoreItem());
            items.addAll(courseBeanList);
            // Example: 5 courses with totalCount 20 give loadedCount 5 and footer 1010, and the
            // next page request then uses offset 5.
            if (listRecommendDataBean.totalCount > loadedCount) {
                recyclerView.addLoadMoreItem(1010);
            } else {
                recyclerView.addLoadMoreItem(1021);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void appendRecommendList(ListRecommendDataBean listRecommendDataBean) {
        if (listRecommendDataBean == null || listRecommendDataBean.dataList == null || listRecommendDataBean.dataList.size() == 0) {
            // As in appendSubscribeList, a null response calls showNoMore and an empty page calls
            // showError.
            if (listRecommendDataBean == null) {
                recyclerView.showNoMore();
            } else {
                recyclerView.showError();
            }
            adapter.notifyDataSetChanged();
        } else {
            List<CourseBean> courseBeanList = listRecommendDataBean.toCourseBean();

            if (courseBeanList == null) {
                return;
            }

            // Inserted ahead of the last entry, as in appendSubscribeList, and loadedCount
            // advances by the page size.
            items.addAll(items.size() - 1, courseBeanList);
            loadedCount += courseBeanList.size();
            recyclerView.showLoading();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // Pages are requested five at a time from the current loadedCount. Example: after 10 rows,
        // the next call asks for offset 10 and limit 5.
        presenter.loadPage(loadedCount, 5, hasMore);
    }

    @Override
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    @Override
    public boolean isOrderByTime() {
        return orderByTime;
    }

    @Override
    public void setOrderByTime(boolean orderByTime) {
        if (this.orderByTime == orderByTime) {
            return;
        }
        this.orderByTime = orderByTime;

        presenter.destroy();
    }

    @Override
    public void openSubscribeHelp() {
        ToastUtils.INSTANCE.showToast(getActivity());
    }

    @Override
    public int getPopupOffset() {
        // Returns the window height from the window attributes minus the list's top y in the
        // window, or -1 when there is no list or activity. Example: a height of 1920 and a list
        // top at 300 give 1620.
        if (recyclerView != null) {
            int[] l = new int[2];
            recyclerView.getLocationInWindow(l);
            Activity activity = getActivity();
            if (activity != null) {
                final WindowManager.LayoutParams attributes = activity.getWindow()
                        .getAttributes();
                return attributes.height - l[1];
            }
        }
        return -1;
    }

    @NonNull
    @Override
    protected Fragment createLoadingFragment() {
        return PartLoadingFragment.newInstance();
    }

    @Override
    public boolean isHasMore() {
        return hasMore;
    }


    @Override
    public int getContentFrameId() {
        return R.id.content_framelayout;
    }

    public void setSubscribeListener(@Nullable SubscribeListener listener) {
        this.listener = listener;
    }

    /**
     * notify fragment holder that subscribe changed
     */
    public void notifySubscribeChanged() {
        // The listener is optional; when none is set, the change is dropped.
        if (listener != null) {
            listener.onSubscribeChanged();
        }
    }
}
