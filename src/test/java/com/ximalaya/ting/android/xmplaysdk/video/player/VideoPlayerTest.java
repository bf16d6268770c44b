/*
 * Builds a VideoPlayer on an activity and checks play, seek and pause against Robolectric's
 * ShadowMediaPlayer, with every source reporting 60000 ms. The controller's layer factory is a
 * dynamic proxy that records each factory method called and returns a do-nothing layer, so no real
 * controller views are built. A proxy listener records the player's state callbacks by method
 * name. Three sources are used: a file URL, the same URL with an empty segments list, and an empty
 * URL. For the empty URL, the last layer requested must be the placeholder.
 */
package com.ximalaya.ting.android.xmplaysdk.video.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerFactory;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerLayer;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.VideoController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** video-player: a VideoPlayer on an activity playing, seeking and pausing a local video. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    /** The layers the controller asked its factory for, by factory method. */
    static final List<String> layers = new ArrayList<>();
    /**
     * Names of the PlayStateListener methods called, in call order.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private VideoPlayer player;

    @Before
    public void setUp() {
        // layers is static, so it is cleared before each test to hold only that test's requests.
        layers.clear();
        // Every data source reports a duration of 60000 ms and a preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Anonymous subclasses replace createController and createStateFactory so that the proxy
        // factory stands in for the controller's layers.
        player = new VideoPlayer(activity) {
            @Override
            protected VideoController createController(Context context) {
                return new VideoController(context) {
                    @Override
                    protected ControllerFactory createStateFactory() {
                        // The layer proxy answers false to any boolean method and null to
                        // everything else.
                        ControllerLayer layer = (ControllerLayer) Proxy.newProxyInstance(getClass().getClassLoader(),
                                new Class<?>[]{ControllerLayer.class},
                                (p, m, a) -> m.getReturnType() == boolean.class ? Boolean.FALSE : null);
                        // Every factory method logs its own name and returns the same layer.
                        return (ControllerFactory) Proxy.newProxyInstance(getClass().getClassLoader(),
                                new Class<?>[]{ControllerFactory.class}, (p, m, a) -> {
                                    layers.add(m.getName());
                                    return layer;
                                });
                    }
                };
            }
        };
        activity.setContentView(player);
        // Every listener method logs its name and returns null.
        player.setPlayStateListener((PlayStateListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{PlayStateListener.class}, (p, m, a) -> {
                    events.add(m.getName());
                    return null;
                }));
    }

    @Test
    public void playsSeeksAndPauses() {
        player.setVideoSource(new VideoSource("第一课", "1", "file:///data/lesson1.mp4"));
        player.start();
        // Runs the queued main-looper work so prepare and start finish before isPlaying is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
        assertEquals(60000, player.getDuration());
        // The first callback recorded is onSourceChanged, from setVideoSource.
        assertEquals("onSourceChanged", events.get(0));

        // 30000 is the middle of the 60000 ms reported duration.
        player.seekTo(30000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30000, player.getCurrentPosition());

        player.pause();
        assertFalse(player.isPlaying());
        assertTrue(events.contains("onSourcePaused"));
    }

    /** A lesson served with an empty list of definitions still plays. */
    @Test
    public void sourceWithNoDefinitionsPlays() {
        VideoSource source = new VideoSource("第一课", "1", "file:///data/lesson1.mp4");
        // segments is set to an empty list rather than left as the constructor set it.
        source.segments = new ArrayList<>();
        player.setVideoSource(source);
        player.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
    }

    @Test
    public void sourceWithoutUrlShowsTheErrorLayer() {
        // With an empty URL, start is never called; the last layer asked for is the placeholder,
        // and nothing plays.
        player.setVideoSource(new VideoSource("第一课", "1", ""));
        assertEquals("createPlaceholderLayer", layers.get(layers.size() - 1));
        assertFalse(player.isPlaying());
    }
}
