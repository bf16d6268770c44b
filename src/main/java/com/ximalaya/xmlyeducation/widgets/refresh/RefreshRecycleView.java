/*
 * RecyclerView that drives load-more paging through three collaborators set from outside.
 * addLoadMoreItem appends a StateCode footer to the provider's list. A scroll listener, registered
 * in every constructor, checks whether that footer is the last visible row. If its code is 1010 or
 * lower, the listener raises it to 1011, refreshes the adapter and asks the LoadMoreListener for
 * data. showLoading, showNoMore and showError forward to the FooterStateListener, which is how
 * callers move the code on afterwards.
 */
package com.ximalaya.xmlyeducation.widgets.refresh;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.ximalaya.xmlyeducation.pages.common.model.StateCode;

import java.util.List;

public class RefreshRecycleView extends RecyclerView {

    private static final String TAG = "RefreshRecycleView";

    /**
     * All three collaborators are optional. Each use checks for null, so one that is never set
     * just turns its part off.
     */
    private LoadMoreListener loadMoreListener;
    private FooterStateListener footerListener;

    private ListProvider listProvider;

    public RefreshRecycleView(Context context) {
        super(context);
        // scrollListener is a field initializer, and Java runs field initializers after super(...)
        // returns and before this line, so the listener registered here is never null.
        addOnScrollListener(scrollListener);
    }

    public RefreshRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(scrollListener);
    }

    public RefreshRecycleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnScrollListener(scrollListener);
    }

    public void setIRefreshMoreData(@NonNull LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setIUpdateFooter(@NonNull FooterStateListener footerListener) {
        this.footerListener = footerListener;
    }

    public void setIGetData(@NonNull ListProvider provider) {
        listProvider = provider;
    }

    public void showLoading() {
        if (footerListener != null) {
            footerListener.showLoading();
        }
    }

    public void showNoMore() {
        if (footerListener != null) {
            footerListener.showNoMore();
        }
    }

    public void showError() {
        if (footerListener != null) {
            footerListener.showError();
        }
    }

    // 添加操作item到列表末尾
    public void addLoadMoreItem(int serverCodeOrCode) {
        // With no provider set, nothing is appended. Nothing here notifies the adapter, so the new
        // row appears on the next refresh.
        if (listProvider != null) {
            List items = listProvider.getItems();
            if (items == null) {
                return;
            }
            int count = items.size();
            // && binds tighter than ||, so this skips an empty list and a list holding only a
            // StateCode; for example, [StateCode] stays unchanged.
            if (count == 0 || count == 1 && items.get(0) != null &&
                    items.get(0) instanceof StateCode) {
                // 如果只有StateCode添加无效
                return;
            }
            // Prevents a duplicate footer: [A, StateCode] stays as it is, while [A, B] becomes [A,
            // B, StateCode(serverCodeOrCode)].
            if (items.get(count - 1) != null &&
                    items.get(count - 1) instanceof StateCode) {
                // 如果末尾已经有了添加无效
                return;
            }
            items.add(new StateCode(serverCodeOrCode));
        }
    }

    // 监听滚动到最后，然后开始加载更多
    private OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (listProvider != null && listProvider.getItems() != null) {
                // Only LinearLayoutManager and its subclasses are handled; with any other layout
                // manager, load-more never triggers.
                if (getLayoutManager() instanceof LinearLayoutManager) {
                    int lastVisibleItemPosition =
                            ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
                    List items = listProvider.getItems();
                    // findLastVisibleItemPosition returns -1 when nothing is visible, and the
                    // adapter count can differ from the provider list, so both bounds are checked
                    // before get.
                    if (items.size() > 0 &&
                            lastVisibleItemPosition >= 0 &&
                            lastVisibleItemPosition < items.size()) {
                        // For example, with items [A, B, StateCode(1010)] and position 2 visible,
                        // the code becomes 1011, the adapter redraws and onLoadMoreRequested runs
                        // once.
                        Object o = items.get(lastVisibleItemPosition);
                        if (o != null && o instanceof StateCode) {
                            StateCode stateCode = (StateCode) o;
                            // Codes above 1010, such as 1021 from RefreshAdapter.showError, never
                            // trigger here. Setting 1011 first keeps further scroll events from
                            // calling onLoadMoreRequested until the code is lowered again, for example to
                            // 1010 by showLoading.
                            if (stateCode.getCode() <= 1010) {
                                stateCode.setCode(1011);
                                RefreshRecycleView.this.getAdapter().notifyDataSetChanged();
                                // 通知开始加载更多了
                                if (loadMoreListener != null) {
                                    loadMoreListener.onLoadMoreRequested();
                                }
                            }
                        }
                    }
                }
            }
        }
    };

}
