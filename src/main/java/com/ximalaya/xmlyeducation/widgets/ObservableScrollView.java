/*
 * ScrollView that reports each vertical scroll change to one optional listener after the default
 * handling runs.
 */
package com.ximalaya.xmlyeducation.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {

    /**
     * Holds a single listener; setting another replaces it, and null stops the callbacks.
     */
    private ScrollListener scrollListener;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollListener != null) {
            // Passes on only the new and previous top offsets; the horizontal values are dropped.
            scrollListener.onScrollTopChanged(t, oldt);
        }
    }

    /**
     * Receives the current and previous vertical scroll offsets in pixels.
     */
    public interface ScrollListener {
        void onScrollTopChanged(int currentTop, int prevTop);
    }

}
