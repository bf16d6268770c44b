package com.ximalaya.ting.android.xmlyeducation.basiccore.lifecycle;

/**
 * App-wide lifecycle events. The four app events are required; the level, early-init and
 * first/last-activity events default to doing nothing.
 */
public interface AppLifecycleListener {

    void onAppCreated();

    void onAppForeground();

    void onAppBackground();

    void onAppExit();

    /**
     * Called once, when the listener is registered.
     */
    default void onEarlyInit() {
    }

    /**
     * Level three follows app created, two background, one foreground and four exit.
     */
    default void onLevelThree() {
    }

    default void onLevelTwo() {
    }

    default void onLevelOne() {
    }

    default void onLevelFour() {
    }

    default void onFirstActivityStarted() {
    }

    default void onFirstActivityResumed() {
    }

    default void onLastActivityPaused() {
    }

    default void onLastActivityStopped() {
    }
}
