/*
 * ViewPager that, after each dispatched touch event, decides whether its ancestors may intercept
 * the gesture, based on whether the pager itself would intercept it.
 */
package com.ximalaya.xmlyeducation.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 解决HorizontalScrollView和ViewPager联合使用时滑动问题
 * 原理：如果ViewPager拦截了滑动事件则不允许父控件截断滑动事件，否则允许父控件获取事件
 */
public class HorizontalViewPager extends ViewPager {
    public static final String TAG = "HorizontalViewPager";

    public HorizontalViewPager(Context context) {
        super(context);
    }

    public HorizontalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean dispatchTouchEvent = super.dispatchTouchEvent(ev);
        // Asked again with the same event after the normal dispatch. When it answers true, the
        // event is also fed straight to onTouchEvent and ancestors are barred from intercepting;
        // otherwise they are allowed again. The dispatch result is returned unchanged.
        boolean isIntercept = onInterceptTouchEvent(ev);
        if (isIntercept){
            requestDisallowInterceptTouchEvent(true);
            onTouchEvent(ev);
        }else{
            requestDisallowInterceptTouchEvent(false);
        }
        return dispatchTouchEvent;
    }
}
