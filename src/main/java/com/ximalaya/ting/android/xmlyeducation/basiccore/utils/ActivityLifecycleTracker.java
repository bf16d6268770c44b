/*
 * Turns Android's per-activity callbacks into app-wide foreground events. Paired callbacks move
 * three counters up and down, and AppLifecycleManager is told only when the started or resumed
 * count crosses between zero and one. The counters live on one instance, so the tracker must be
 * registered once, early, to stay balanced.
 */
package com.ximalaya.ting.android.xmlyeducation.basiccore.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.ximalaya.ting.android.xmlyeducation.basiccore.lifecycle.AppLifecycleManager;

/**
 * Counts live, started and resumed activities from the framework callbacks and tells the
 * registered lifecycle listeners when the first one starts or resumes and the last one pauses or
 * stops.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Activities created and not yet destroyed.
     */
    private int activityCount;
    private int startedCount;
    private int resumedCount;

    public int getActivityCount() {
        return activityCount;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activityCount++;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment compares the old value, so only the step from 0 to 1 fires. The next
        // activity starts before the previous one stops, so moving between activities keeps this
        // count above zero.
        if (startedCount++ == 0) {
            AppLifecycleManager.getInstance().onFirstActivityStarted();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (resumedCount++ == 0) {
            AppLifecycleManager.getInstance().onFirstActivityResumed();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // The pre-decrement fires only on the step from 1 to 0.
        if (--resumedCount == 0) {
            AppLifecycleManager.getInstance().onLastActivityPaused();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--startedCount == 0) {
            AppLifecycleManager.getInstance().onLastActivityStopped();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activityCount--;
    }
}
