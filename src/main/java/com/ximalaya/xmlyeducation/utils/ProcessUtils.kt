/*
 * Finds a running app process by name through ActivityManager, to tell whether it is running and
 * whether the current process is the app's main one.
 */
package com.ximalaya.xmlyeducation.utils

import android.app.ActivityManager
import android.content.Context

class ProcessUtils {
    companion object ProcessChecker {
        fun isMainProcess(context: Context): Boolean {
            // Returns false when no process has this name, since a null pid never equals the
            // current pid.
            return findRunningProcess(context, "com.ximalaya.xmlyeducation")?.pid == android.os.Process.myPid()
        }

        fun isProcessRunning(context: Context, processName: String): Boolean {
            return findRunningProcess(context, processName) != null
        }

        fun findRunningProcess(context: Context, processName: String): ActivityManager.RunningAppProcessInfo? {
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            // Returns null when the system service isn't an ActivityManager or reports no
            // processes; otherwise returns the first process whose name matches.
            return activityManager?.runningAppProcesses?.firstOrNull { it.processName == processName }
        }
    }
}
