/*
 * A single no-argument callback, which SwipeLoadMoreFooterLayout implements.
 */
package com.ximalaya.xmlyeducation.widgets.swipetoloadlayout;

public interface FooterPullListener {

    void onFooterPull();
}
