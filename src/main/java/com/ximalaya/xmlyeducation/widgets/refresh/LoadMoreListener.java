/*
 * RefreshRecycleView's scroll listener calls this when it reaches the footer to load more.
 */
package com.ximalaya.xmlyeducation.widgets.refresh;

public interface LoadMoreListener {

    // 监听上拉到最后触发加载更多
    void onLoadMoreRequested();

}
