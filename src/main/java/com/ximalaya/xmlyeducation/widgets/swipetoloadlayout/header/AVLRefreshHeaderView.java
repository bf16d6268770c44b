/*
 * Pull-to-refresh header that only looks up its AVLoadingIndicatorView child after inflation;
 * every pull callback from SwipeRefreshHeaderLayout is empty, so the header does not react to pull
 * state.
 */
package com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.header;

import android.content.Context;
import android.util.AttributeSet;

import com.wang.avi.AVLoadingIndicatorView;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.SwipeRefreshHeaderLayout;

public class AVLRefreshHeaderView extends SwipeRefreshHeaderLayout {

    private AVLoadingIndicatorView avlView;

    public AVLRefreshHeaderView(Context context) {
        this(context, null);
    }

    public AVLRefreshHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AVLRefreshHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // avlView stays null until inflation finishes, and none of the callbacks use it.
        avlView = findViewById(R.id.avl_view);
    }

    @Override
    public void onPullStart() {
    }

    @Override
    public void onPullProgress(int pullDistance, boolean criticalPointReached, boolean pullDistanceBack) {
    }

    @Override
    public void onPullEnd() {
    }

    @Override
    public void onPullReset() {
    }

    @Override
    public void onHeaderPull() {
    }

    @Override
    public void onPullRelease() {
    }
}
