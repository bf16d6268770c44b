/*
 * A FrameLayout that accepts the footer pull callback and every SwipeStateListener callback, but
 * every body is empty. On its own it only lays out its children, so any pull reaction has to come
 * from overriding these methods.
 */
package com.ximalaya.xmlyeducation.widgets.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SwipeLoadMoreFooterLayout extends FrameLayout implements FooterPullListener,
        SwipeStateListener {

    /**
     * Each shorter constructor chains down with null attributes and defStyleAttr 0, so all three
     * end in the same super call.
     */
    public SwipeLoadMoreFooterLayout(Context context) {
        this(context, null);
    }

    public SwipeLoadMoreFooterLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLoadMoreFooterLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFooterPull() {

    }

    @Override
    public void onPullProgress(int progress, boolean isDragging, boolean hasTouch) {

    }

    @Override
    public void onPullStart() {

    }

    @Override
    public void onPullRelease() {

    }

    @Override
    public void onPullEnd() {

    }

    @Override
    public void onPullReset() {

    }
}
