package com.ximalaya.ting.android.xmlyeducation.basiccore.lifecycle;

import com.ximalaya.ting.android.xmlyeducation.basiccore.tracker.EventTracker;

/**
 * Turns the app events of one process into tracker events: created starts, background pauses,
 * foreground resumes and exit stops. The tracker carries the pid and process name.
 */
public class AppLifecycleDispatcher {
    private final EventTracker tracker;

    public AppLifecycleDispatcher(int pid, String processName) {
        this.tracker = new EventTracker(pid, processName);
    }

    public void dispatchAppCreated() {
        tracker.start();
    }

    public void dispatchAppForeground() {
        tracker.resume();
    }

    public void dispatchAppBackground() {
        tracker.pause();
    }

    public void dispatchAppExit() {
        tracker.stop();
    }
}
