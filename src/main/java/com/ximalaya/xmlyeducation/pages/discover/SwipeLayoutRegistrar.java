/*
 * Lets child pages hand their swipe-to-load layouts to a host.
 */
package com.ximalaya.xmlyeducation.pages.discover;

import com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.SwipeToLoadLayout;

public interface SwipeLayoutRegistrar {
    void addSwipeLayout (SwipeToLoadLayout swipeLayout);
}
