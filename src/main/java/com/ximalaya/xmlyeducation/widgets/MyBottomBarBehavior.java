/*
 * CoordinatorLayout behavior that moves its child vertically to follow any AppBarLayout sibling as
 * that sibling changes.
 */
package com.ximalaya.xmlyeducation.widgets;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

import com.ximalaya.xmlyeducation.utils.StatusBarUtils;

public class MyBottomBarBehavior extends CoordinatorLayout.Behavior<View> {

    public MyBottomBarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // Places the child at the app bar's bottom edge minus the status bar height; e.g. a 200px
        // bar with top -50 and a 60px status bar gives a translation of 90. Returning true tells
        // the parent the child moved.
        float y = dependency.getHeight() - StatusBarUtils.statusBarHeight + dependency.getTop();
        child.setTranslationY(y);
        return true;
    }
}
