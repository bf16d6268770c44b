/*
 * Lets discover child pages register swipe layouts and reach initEmptyView.
 */
package com.ximalaya.xmlyeducation.pages.discover;

public interface DiscoverHost extends SwipeLayoutRegistrar{
    void initEmptyView();
}
