/*
 * Tracks whether the app has any started activity and reports moves between foreground and
 * background. Once registered as lifecycle callbacks, ActivityCountTracker counts started minus
 * stopped activities. When that count goes from 0 to 1 or from 1 to 0, it flips the shared
 * foreground flag, runs the matching callback list and then sends a local broadcast. Callback
 * lists are public and mutable, so listeners add themselves directly.
 */
package com.ximalaya.xmlyeducation.utils

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import com.ximalaya.ting.android.xmlyeducation.basiccore.BaseApplication

object AppForegroundTracker {
    /**
     * Starts true, so the app counts as foreground before any transition has been seen.
     */
    private var foreground: Boolean = true
    val foregroundCallbacks = mutableListOf<() -> Unit>()
    val backgroundCallbacks = mutableListOf<() -> Unit>()

    fun isForeground(): Boolean = foreground

    class ActivityCountTracker : Application.ActivityLifecycleCallbacks {
        private var activityCount: Int = 0
        private val backgroundIntent = Intent("action.application.state.change.to.background")
        private val foregroundIntent = Intent("action.application.state.change.to.foreground")

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        }

        override fun onActivityStarted(activity: Activity) {
            updateActivityCount(activityCount + 1)
        }

        override fun onActivityResumed(activity: Activity) {
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
            updateActivityCount(activityCount - 1)
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) {
        }

        override fun onActivityDestroyed(activity: Activity) {
        }

        /**
         * Compares the stored count with the new one before saving it. Stopping the last activity
         * (1 to 0) fires background work once, while 2 to 1 fires nothing.
         */
        private fun updateActivityCount(newCount: Int) {
            if (activityCount == 1 && newCount == 0) {  // entering background
                AppForegroundTracker.foreground = false
                backgroundCallbacks.forEach { callback ->
                    callback.invoke()
                }
                LocalBroadcastManager.getInstance(BaseApplication.getInstance()).sendBroadcast(backgroundIntent)
            } else if (activityCount == 0 && newCount == 1) {   // back to foreground
                AppForegroundTracker.foreground = true
                foregroundCallbacks.forEach { callback ->
                    callback.invoke()
                }
                LocalBroadcastManager.getInstance(BaseApplication.getInstance()).sendBroadcast(foregroundIntent)
            }
            // Saved only after the checks above, so they compare against the previous count.
            activityCount = newCount
        }
    }
}
