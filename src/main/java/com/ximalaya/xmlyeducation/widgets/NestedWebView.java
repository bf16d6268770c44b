/*
 * WebView that acts as a nested scrolling child: onTouchEvent offers each vertical move to the
 * nested scrolling parent before and after the WebView scrolls itself. Every interface method
 * delegates to one NestedScrollingChildHelper, created in the constructor before
 * setNestedScrollingEnabled, which depends on it. Each event is handled as a copy shifted by the
 * offset accumulated since ACTION_DOWN, so the WebView's coordinates stay consistent with what the
 * parent has taken.
 */
package com.ximalaya.xmlyeducation.widgets;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * 自己添加nestoScroll的webview
 */

public class NestedWebView extends WebView implements NestedScrollingChild {
    /**
     * Output arrays filled by the helper calls; only index 1, the vertical value, is read.
     */
    private final int[] scrollOffset = new int[2];
    private final int[] scrollConsumed = new int[2];
    /**
     * Y of the previous event, used to turn each move into a delta.
     */
    private int lastY;
    /**
     * Total vertical shift applied to this gesture's events; reset on each ACTION_DOWN.
     */
    private int nestedOffsetY;
    private NestedScrollingChildHelper nestedScrollingHelper;

    public NestedWebView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    public NestedWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        nestedScrollingHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        // Working on a copy lets the location be shifted without touching the event the framework
        // passed in.
        MotionEvent trackedEvent = MotionEvent.obtain(event);// 克隆event对象

        int action = MotionEventCompat.getActionMasked(trackedEvent);

        if (action == MotionEvent.ACTION_DOWN) {
            nestedOffsetY = 0;
        }

        int y = (int) trackedEvent.getY();

        // Applied before the switch, so every action sees the accumulated shift.
        trackedEvent.offsetLocation(0, nestedOffsetY);

        switch (action) {
            case MotionEvent.ACTION_DOWN:// 当屏幕检测到第一个触点的时候调用
                result = super.onTouchEvent(trackedEvent);

                lastY = y;

                // start NestedScroll,这是核心，判断内嵌滑动的竖直滑动事件
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                break;
            case MotionEvent.ACTION_MOVE:// 触屏实时触点改变的时候调用
                // Positive when the finger moves up; e.g. lastY 500 and y 470 give 30.
                int deltaY = lastY - y;
                // NestedPreScroll,子view首先把滑动事件给自己的parent,交给它处理
                if (dispatchNestedPreScroll(0, deltaY, scrollOffset, scrollConsumed)) {
                    deltaY -= scrollOffset[1];
                    lastY = y - scrollConsumed[1];
                    trackedEvent.offsetLocation(0, -scrollConsumed[1]);
                    nestedOffsetY += scrollConsumed[1];
                }
                // 交给WebView自身处理
                result = super.onTouchEvent(trackedEvent);
                // NestedScroll 将剩下的滑动或不消耗的滑动交给parent
                if (dispatchNestedScroll(0, scrollConsumed[1], 0, deltaY, scrollConsumed)) {
                    trackedEvent.offsetLocation(0, scrollConsumed[1]);
                    nestedOffsetY += scrollConsumed[1];
                    lastY -= scrollConsumed[1];
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                result = super.onTouchEvent(trackedEvent);
                // Ends the nested scroll started on ACTION_DOWN so the parent is released when the
                // gesture finishes.
                stopNestedScroll();
                break;
            // Other actions, such as extra pointers going down or up, are not passed to WebView
            // and return false.
            default:
                break;
        }
        return result;
    }

    // Nested Scroll implements

    // setNestedScrollingEnabled,主要用于联接parent和childview
    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        nestedScrollingHelper.setNestedScrollingEnabled(enabled);
    }

    //判断是否启用嵌套滑动
    @Override
    public boolean isNestedScrollingEnabled() {
        return nestedScrollingHelper.isNestedScrollingEnabled();
    }

    //启动嵌套滑动
    @Override
    public boolean startNestedScroll(int axes) {
        return nestedScrollingHelper.startNestedScroll(axes);
    }

    //停止嵌套滑动
    @Override
    public void stopNestedScroll() {
        nestedScrollingHelper.stopNestedScroll();
    }

    //判断是否有嵌套滑动
    @Override
    public boolean hasNestedScrollingParent() {
        return nestedScrollingHelper.hasNestedScrollingParent();
    }

    //分发内嵌的滑动
    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return nestedScrollingHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    //分发滑动
    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return nestedScrollingHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    //分发fling事件
    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return nestedScrollingHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    //分发prefling事件
    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedScrollingHelper.dispatchNestedPreFling(velocityX, velocityY);
    }
}
