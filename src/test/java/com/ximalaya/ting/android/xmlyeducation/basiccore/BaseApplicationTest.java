/*
 * Checks the order in which BaseApplication calls its level hooks as activity events arrive. App
 * records each hook as a word in a shared builder. The test feeds create, start and stop calls for
 * two activities, then idles the main looper beyond the 500 ms delay. It expects init, then
 * created and foreground once while an activity is started, and background only after the last
 * stop.
 */
package com.ximalaya.ting.android.xmlyeducation.basiccore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** start-up: early init on create; the first activity creates the app, the last stop (500 ms late) backgrounds it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplicationTest.App.class)
public class BaseApplicationTest {

    public static class App extends BaseApplication {
        /**
         * Hook names in call order, each followed by a space, so the whole sequence can be
         * compared as one string.
         */
        final StringBuilder events = new StringBuilder();

        @Override
        public void onEarlyInit() {
            events.append("init ");
        }

        @Override
        public void onLevelThree() {
            events.append("created ");
        }

        @Override
        public void onLevelTwo() {
            events.append("background ");
        }

        @Override
        public void onLevelOne() {
            events.append("foreground ");
        }
    }

    @Test
    public void appEventsFollowTheActivities() {
        App app = (App) RuntimeEnvironment.getApplication();
        Activity first = new Activity();
        Activity second = new Activity();

        app.onActivityCreate(first);
        app.onActivityStart(first);
        app.onActivityCreate(second);
        // The first activity stops before the second starts. After the 600 ms idle no background
        // appears, since by then the second activity has started.
        app.onActivityStop(first);
        app.onActivityStart(second);
        // 600 ms is past the 500 ms delay before the app is treated as backgrounded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("init created foreground ", app.events.toString());

        // Only the last started activity is left to stop, so after the delay the background hook
        // runs once.
        app.onActivityStop(second);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("init created foreground background ", app.events.toString());
    }
}
