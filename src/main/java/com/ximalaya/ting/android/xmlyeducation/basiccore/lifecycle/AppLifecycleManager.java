/*
 * A process-wide registry that passes tracker level callbacks on to each registered
 * AppLifecycleListener. Registering makes this manager the CallbackDispatcher listener, so levels
 * reach listeners only once something has registered. On each level, every listener gets the
 * matching app event first and then its level hook, in registration order. The first and last
 * activity methods are plain forwarders with no level attached.
 */
package com.ximalaya.ting.android.xmlyeducation.basiccore.lifecycle;

import com.ximalaya.ting.android.xmlyeducation.basiccore.tracker.CallbackDispatcher;
import com.ximalaya.ting.android.xmlyeducation.basiccore.tracker.LevelCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the registered lifecycle listeners and receives the tracker levels on the main thread:
 * three is app created, two background, one foreground and four exit.
 */
public class AppLifecycleManager implements LevelCallback {
    private static final AppLifecycleManager instance = new AppLifecycleManager();

    /**
     * Copy-on-write, so a listener can unregister during a dispatch without breaking the loop; the
     * removal takes effect from the next dispatch.
     */
    private final List<AppLifecycleListener> listeners = new CopyOnWriteArrayList<>();

    public static AppLifecycleManager getInstance() {
        return instance;
    }

    public void register(AppLifecycleListener listener) {
        // Null and duplicate registrations are ignored, so onEarlyInit fires once per
        // registration; after unregister, registering the same listener again fires it again.
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        // Set again on every new registration, with this same instance each time.
        CallbackDispatcher.getInstance().setListener(this);
        listener.onEarlyInit();
    }

    public void unregister(AppLifecycleListener listener) {
        // Does not detach the manager from CallbackDispatcher, even when the list becomes empty.
        listeners.remove(listener);
    }

    @Override
    public void onLevelThree() {
        for (AppLifecycleListener listener : listeners) {
            // The app event comes before the level hook, so a listener that implements both sees
            // onAppCreated first.
            listener.onAppCreated();
            listener.onLevelThree();
        }
    }

    @Override
    public void onLevelTwo() {
        for (AppLifecycleListener listener : listeners) {
            listener.onAppBackground();
            listener.onLevelTwo();
        }
    }

    @Override
    public void onLevelOne() {
        for (AppLifecycleListener listener : listeners) {
            listener.onAppForeground();
            listener.onLevelOne();
        }
    }

    @Override
    public void onLevelFour() {
        for (AppLifecycleListener listener : listeners) {
            listener.onAppExit();
            listener.onLevelFour();
        }
    }

    public void onFirstActivityStarted() {
        for (AppLifecycleListener listener : listeners) {
            listener.onFirstActivityStarted();
        }
    }

    public void onFirstActivityResumed() {
        for (AppLifecycleListener listener : listeners) {
            listener.onFirstActivityResumed();
        }
    }

    public void onLastActivityPaused() {
        for (AppLifecycleListener listener : listeners) {
            listener.onLastActivityPaused();
        }
    }

    public void onLastActivityStopped() {
        for (AppLifecycleListener listener : listeners) {
            listener.onLastActivityStopped();
        }
    }
}
