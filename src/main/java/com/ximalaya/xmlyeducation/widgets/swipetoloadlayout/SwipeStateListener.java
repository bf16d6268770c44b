/*
 * Pull lifecycle callbacks: progress with dragging and touch flags, then start, release, end and
 * reset.
 */
package com.ximalaya.xmlyeducation.widgets.swipetoloadlayout;

public interface SwipeStateListener {

    void onPullProgress(int progress, boolean isDragging, boolean hasTouch);

    void onPullStart();

    void onPullRelease();

    void onPullEnd();

    void onPullReset();
}
