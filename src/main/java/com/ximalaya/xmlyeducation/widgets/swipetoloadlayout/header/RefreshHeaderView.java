/*
 * Refresh header whose only behavior is starting a rotation animation on the child with id
 * header_loading_view once inflation finishes; every pull callback is empty, so the animation runs
 * whatever the pull state.
 */
package com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.SwipeRefreshHeaderLayout;

/**
 * SwipeToLoadLayout的刷新，加载头
 */
public class RefreshHeaderView extends SwipeRefreshHeaderLayout {

    public RefreshHeaderView(Context context) {
        this(context, null);
    }

    public RefreshHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        startLoadingAnimation();
    }

    private void startLoadingAnimation() {
        // The rotation comes from an animation resource, and its interpolator is replaced with a
        // linear one so the speed stays even.
        Animation rotate = AnimationUtils.loadAnimation(getContext(), R.anim.animation_rotate);
        LinearInterpolator lir = new LinearInterpolator();
        rotate.setInterpolator(lir);
        // The inflated layout must contain a view with this id, since the result of findViewById
        // is used directly.
        findViewById(R.id.header_loading_view).startAnimation(rotate);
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
