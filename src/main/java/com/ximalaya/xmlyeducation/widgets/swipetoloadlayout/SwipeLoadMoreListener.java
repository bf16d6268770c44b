/*
 * A single no-argument callback that requests loading more content.
 */
package com.ximalaya.xmlyeducation.widgets.swipetoloadlayout;

public interface SwipeLoadMoreListener {

    void onLoadMore();

}
