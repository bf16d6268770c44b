package com.ximalaya.xmlyeducation.pages.audioplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.stand.server.Store;
import com.stand.start.Phone;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.StandIn;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.pages.DocumentWebViewFragment;
import com.ximalaya.xmlyeducation.pages.main.MainActivity;
import com.ximalaya.xmlyeducation.views.DocumentWebView;
import com.ximalaya.xmlyeducation.widgets.PlayBtnView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Method;
import java.time.Duration;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** audio-player: a lesson's page fetches the lesson, builds the course's play list and plays it. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayJobTest {
    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    /**
     * The phone is on Wi-Fi and its media player plays what the url serves: its length is that of
     * the WAV the server sends.
     */
    public static void playerReadsServedMedia() {
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Phone.playServedMedia();
    }

    @Before
    public void logIn() throws Exception {
        StandIn.logIn("13800000001");
        playerReadsServedMedia();
    }

    private static XmPlayerManager player() {
        return XmPlayerManager.getInstance(MainApplication.getInstance());
    }

    private static AudioPlayActivity open(long courseId, long lessonId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioPlayActivity.class)
                .putExtra("audioType", 1000).putExtra("courseId", courseId).putExtra("lessonId", lessonId);
        return Robolectric.buildActivity(AudioPlayActivity.class, intent).setup().get();
    }

    @Test
    public void freeLessonPlaysWholeFromItsPage() throws Exception {
        AudioPlayActivity page = open(101, 302);
        StandIn.until(() -> player().isPlaying());
        Track track = (Track) player().getCurrSound();
        assertEquals(302, track.getDataId());
        assertEquals(3, player().getPlayListSize());
        assertEquals(60000, player().getDuration());
        assertTrue(page.findViewById(R.id.tv_play).isEnabled());

        page.findViewById(R.id.tv_play).performClick();
        assertFalse(player().isPlaying());
        page.findViewById(R.id.tv_play).performClick();
        assertTrue(player().isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(302, player().getCurrSound().getDataId());
    }

    /** trial: an unbought course's trial lesson plays whole, its other lessons only the sample until bought. */
    @Test
    public void trialLessonPlaysWholeTheOthersOnceBought() throws Exception {
        player().stop();
        open(102, 311);
        StandIn.until(() -> player().isPlaying() && player().getCurrSound().getDataId() == 311);
        assertEquals(60000, player().getDuration());

        open(102, 312);
        StandIn.until(() -> player().isPlaying() && player().getCurrSound().getDataId() == 312);
        assertEquals(2000, player().getDuration());

        StandIn.server().getStore().markBought(StandIn.logIn("13800000002").getUserInfo().uid, 102);
        open(102, 312);
        StandIn.until(() -> player().isPlaying() && player().getCurrSound().getDataId() == 312 && player().getDuration() == 60000);
    }

    /** Gives a lesson on the server another id: the old one then reads as taken down (-2002). */
    private static void renumberLesson(long id, long to) throws Exception {
        Store store = StandIn.server().getStore();
        Method find = Store.class.getDeclaredMethod("find", String.class, String.class, long.class);
        find.setAccessible(true);
        synchronized (store) {
            ((JsonObject) find.invoke(store, "lessons", "lessonId", id)).addProperty("lessonId", to);
        }
    }

    /** A lesson taken down while it plays: the player's check of it, which finds no lesson data, pauses it. */
    @Test
    public void lessonTakenDownWhilePlayingIsPaused() throws Exception {
        // The home screen starts the app's audio service, which checks each lesson the player plays.
        Robolectric.buildActivity(MainActivity.class).setup();
        open(101, 302);
        StandIn.until(() -> player().isPlaying() && player().getCurrSound().getDataId() == 302);
        // The player's check of the next lesson waits until that lesson plays and is taken down.
        TestScheduler requests = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(io -> requests);
        try {
            player().playNext();
            StandIn.until(() -> player().isPlaying() && player().getCurrSound().getDataId() == 303);
            renumberLesson(303, -303);
            requests.triggerActions();
            StandIn.until(() -> !player().isPlaying());
        } finally {
            RxJavaPlugins.setIoSchedulerHandler(null);
            renumberLesson(-303, 303);
        }
        assertFalse(((Track) player().getCurrSound()).isHasCopyRight());
    }

    /** The document page the pager shows. */
    private static DocumentWebView documentView(AudioPlayActivity page) {
        for (Fragment fragment : page.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DocumentWebViewFragment) {
                return ((DocumentWebViewFragment) fragment).getWebView();
            }
        }
        return null;
    }

    /** doc-view: the lesson's text shows in the document tab; a link in it opens in another app. */
    @Test
    public void lessonDocumentShowsAndItsLinksOpenOutside() throws Exception {
        AudioPlayActivity page = open(101, 301);
        StandIn.until(Duration.ofMillis(100), () -> {
            DocumentWebView web = documentView(page);
            return web != null && shadowOf(web).getLastLoadDataWithBaseURL() != null
                    && shadowOf(web).getLastLoadDataWithBaseURL().data.contains("倾听的价值");
        });
        DocumentWebView web = documentView(page);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://docs.invalid/more");
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://docs.invalid/more", link.getDataString());
    }

    /** play-bar: the play bar on another page shows what the player plays and opens the play page. */
    @Test
    public void playBarMirrorsThePlayerAndOpensThePlayPage() throws Exception {
        open(101, 301);
        StandIn.until(() -> player().isPlaying() && player().getCurrSound().getDataId() == 301);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.setContentView(R.layout.layout_play_bar);
        View bar = host.findViewById(R.id.vol_player_horizontal_layout);
        StandIn.until(Duration.ofMillis(100), () -> bar.getVisibility() == View.VISIBLE);
        assertEquals("为什么要倾听", ((TextView) bar.findViewById(R.id.vol_title)).getText().toString());

        bar.performClick();
        Intent next = StandIn.nextActivity();
        while (!AudioPlayActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = StandIn.nextActivity();
        }
    }

    /** The play bar's button, loading before its first icon has come, takes taps again once loading ends. */
    @Test
    public void playButtonLoadingBeforeItsIconCameTakesTapsAgain() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The host's image loads are held back, so the button's icon has not come.
        Glide.with(host).pauseRequests();
        PlayBtnView button = new PlayBtnView(host);
        button.setOnClickListener(v -> { });
        button.setLoading(true);
        button.setLoading(false);
        assertTrue(button.isClickable());
    }
}
