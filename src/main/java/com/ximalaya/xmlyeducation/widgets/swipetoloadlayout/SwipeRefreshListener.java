/*
 * A single no-argument callback that requests a refresh of content.
 */
package com.ximalaya.xmlyeducation.widgets.swipetoloadlayout;

public interface SwipeRefreshListener {

    void onRefresh();

}
