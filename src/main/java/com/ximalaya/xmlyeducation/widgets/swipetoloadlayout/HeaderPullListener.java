/*
 * A single no-argument callback, which SwipeRefreshHeaderLayout implements.
 */
package com.ximalaya.xmlyeducation.widgets.swipetoloadlayout;

public interface HeaderPullListener {

    void onHeaderPull();
}
