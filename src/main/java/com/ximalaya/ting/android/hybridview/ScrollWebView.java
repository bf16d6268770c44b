/*
 * Extends WebView to report scroll and over-scroll events to one optional ScrollListener, and to
 * detach itself from its parent when destroyed.
 */
package com.ximalaya.ting.android.hybridview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

public class ScrollWebView extends WebView {

    public ScrollWebView(Context context) {
        super(context);
    }

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    private ScrollListener scrollListener;


    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // The listener is told before the framework handles the event, and gets the same
        // arguments.
        if (scrollListener != null) {
            scrollListener.onWebViewOverScrolled(scrollX, scrollY, clampedX, clampedY);
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (scrollListener != null) {
            scrollListener.onWebViewScrolled(l, t, oldl, oldt);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }



    @Override
    public boolean requestChildRectangleOnScreen(View child, Rect rectangle, boolean immediate) {
        return super.requestChildRectangleOnScreen(child, rectangle, immediate);
    }

    /**
     * Only one listener is kept: a new one replaces the old, and null stops reporting.
     */
    public void setOnScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }


    public interface ScrollListener {
        public void onWebViewScrolled(int l, int t, int oldl, int oldt);

        public void onWebViewOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY);

    }

    @Override
    public void destroy() {
        final ViewParent viewParent = getParent();
        // Removing the view before super.destroy keeps the parent from holding a destroyed
        // WebView. The cast assumes the parent is a ViewGroup.
        if(viewParent != null) {
            ((ViewGroup)viewParent).removeView(this);
        }
        super.destroy();
    }
}
