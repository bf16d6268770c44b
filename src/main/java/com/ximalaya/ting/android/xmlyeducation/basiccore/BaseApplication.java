/*
 * Application base that keeps the single app instance, counts activities to derive app-level
 * created, foreground, background and exit events, and lazily builds a shared ServiceRegistry.
 * Activity events arrive through the onActivity methods. Creates and starts are counted at once,
 * while stops and destroys are posted to a main-looper handler that decrements the counters, and
 * stops take effect 500 ms later. Transitions go to an AppLifecycleDispatcher built in onCreate,
 * so the notify methods need onCreate to have run. Main-process setup depends on matching the
 * current process name against a fixed name.
 */
package com.ximalaya.ting.android.xmlyeducation.basiccore;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmlyeducation.basiccore.lifecycle.AppLifecycleDispatcher;
import com.ximalaya.ting.android.xmlyeducation.basiccore.lifecycle.AppLifecycleListener;
import com.ximalaya.ting.android.xmlyeducation.basiccore.lifecycle.AppLifecycleManager;
import com.ximalaya.ting.android.xmlyeducation.basiccore.service.ServiceRegistry;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.ActivityLifecycleTracker;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.LogUtil;

import java.lang.ref.SoftReference;

public class BaseApplication extends Application implements AppLifecycleListener {
    private static BaseApplication instance;
    // 1: activity 销毁；2: activity 停止，延迟 500ms 后以 3 处理
    protected static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                activityCount--;
                if (activityCount == 0) {
                    BaseApplication.getInstance().notifyAppExit();
                }
            }

            if (msg.what == 2) {
                // Example: with one started activity, a stop posts 2 and then 3 after 500 ms. If
                // another activity starts within that window, the count goes 1 to 2 to 1 and no
                // background event fires.
                this.sendEmptyMessageDelayed(3, 500L);
            }

            if (msg.what == 3) {
                startedActivityCount--;
                if (startedActivityCount == 0) {
                    BaseApplication.getInstance().notifyAppBackground();
                }
            }

        }
    };
    /**
     * Static; it is incremented directly in onActivityCreate and decremented only by handler
     * message 1.
     */
    private static int activityCount;
    private static int startedActivityCount;
    private String processName;
    private AppLifecycleDispatcher lifecycleDispatcher;
    /**
     * Volatile so that the unlocked read in getService sees a registry published under
     * serviceLock.
     */
    protected volatile ServiceRegistry serviceManager;
    private final Object serviceLock = new Object();
    private ActivityLifecycleTracker activityTracker;

    @Nullable
    private SoftReference<Activity> currentActivity = null;

    public BaseApplication() {
        // Publishes this object as the static instance; getInstance throws until the constructor
        // has run.
        instance = this;
    }

    public static BaseApplication getInstance() {
        if (instance == null) {
            throw new IllegalArgumentException("Application has not been created");
        } else {
            return instance;
        }
    }

    protected String getCurrentProcessName() {
        if (this.processName != null) {
            return this.processName;
        } else {
            // Finds this process's name by matching its pid among the running processes and caches
            // it. If nothing matches, the name stays null and the lookup repeats on the next call.
            int pid = android.os.Process.myPid();
            ActivityManager manager = (ActivityManager) getBaseContext().getSystemService(Context.ACTIVITY_SERVICE);

            for (ActivityManager.RunningAppProcessInfo appProcessInfo : manager.getRunningAppProcesses()) {
                if (appProcessInfo.pid == pid) {
                    this.processName = appProcessInfo.processName;
                    break;
                }
            }

            return this.processName;
        }
    }

    public boolean isMainProcess() {
        return this.isMainProcess(true);
    }

    public boolean isMainProcess(boolean withError) {
        String process = getCurrentProcessName();
        if (TextUtils.isEmpty(process)) {
            // An unresolved name returns withError; the no-argument overload passes true, so an
            // unknown process counts as main.
            return withError;
        } else {
            return process.equalsIgnoreCase("com.ximalaya.xmlyeducation") ? true : false;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Built for every process, before any notify call can reach it; activity tracking and
        // lifecycle registration happen only in the main process.
        this.lifecycleDispatcher = new AppLifecycleDispatcher(android.os.Process.myPid(), getCurrentProcessName());
        // ApplicationInfo.FLAG_DEBUGGABLE
        if ((this.getApplicationInfo().flags & 2) != 0) {
            LogUtil.logLevel = 2;
        } else {
            LogUtil.logLevel = Integer.MAX_VALUE;
        }

        if (this.isMainProcess()) {
            this.onMainProcessCreate();
            AppLifecycleManager.getInstance().register(this);
        }

    }

    @CallSuper
    public void onMainProcessCreate() {
        this.activityTracker = new ActivityLifecycleTracker();
        this.registerActivityLifecycleCallbacks(this.activityTracker);
    }

    public void notifyAppCreated() {
        this.lifecycleDispatcher.dispatchAppCreated();
    }

    public void notifyAppForeground() {
        this.lifecycleDispatcher.dispatchAppForeground();
    }

    public void notifyAppBackground() {
        this.lifecycleDispatcher.dispatchAppBackground();
    }

    public void notifyAppExit() {
        // The registry cache is trimmed only if getService has already created the registry.
        if (this.serviceManager != null) {
            this.serviceManager.trimCache();
        }

        this.lifecycleDispatcher.dispatchAppExit();
    }

    public int getActivityCount() {
        return activityCount;
    }

    @Nullable
    public Activity getCurrentActivity() {
        return currentActivity != null ? currentActivity.get() : null;
    }

    public void onActivityCreate(Activity activity) {
        // The post-increment compares the old value, so only the first created activity (0 to 1)
        // fires app-created.
        if (activityCount++ == 0) {
            this.notifyAppCreated();
        }

        currentActivity = new SoftReference<>(activity);
    }

    public void onActivityStart(Activity activity) {
        // The first started activity (0 to 1) fires foreground, matching the zero check for
        // message 3.
        if (startedActivityCount++ == 0) {
            this.notifyAppForeground();
        }

        currentActivity = new SoftReference<>(activity);
    }

    public void onActivityStop(Activity activity) {
        // The stop is not counted here; message 2 defers the decrement by posting 3.
        handler.sendEmptyMessage(2);
    }

    public void onActivityDestroy(Activity activity) {
        handler.sendEmptyMessage(1);
        // Clears the reference only if it still points at the destroyed activity, so a newer
        // current activity is kept.
        if (currentActivity != null && currentActivity.get() == activity) {
            currentActivity = null;
        }

    }

    @TargetApi(14)
    public int getTrackedActivityCount() {
        // Reads the tracker's own count, independent of the static counters; it returns 0 outside
        // the main process, where the tracker is never created.
        if (this.activityTracker != null) {
            return this.activityTracker.getActivityCount();
        } else {
            return 0;
        }
    }

    @Override
    @CallSuper
    public void onAppCreated() {
    }

    @Override
    @CallSuper
    public void onAppForeground() {
    }

    @Override
    @CallSuper
    public void onAppBackground() {
    }

    @Override
    @CallSuper
    public void onAppExit() {
    }

    @Nullable
    public <T> T getService(String name) {
        // Double-checked lazy creation: the fast path reads the volatile field without locking,
        // and the second null check under serviceLock keeps createServiceRegistry from running
        // twice.
        if (this.serviceManager != null) {
            return this.serviceManager.getService(name);
        } else {
            synchronized (this.serviceLock) {
                if (this.serviceManager == null) {
                    this.serviceManager = this.createServiceRegistry();
                }

                return this.serviceManager.getService(name);
            }
        }
    }

    /**
     * Subclasses override this to supply their own ServiceRegistry.
     */
    protected ServiceRegistry createServiceRegistry() {
        return new ServiceRegistry(this);
    }
}
