package com.ximalaya.xmlyeducation.pages.videocourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.stand.start.Phone;
import com.ximalaya.ting.android.xmplaysdk.video.R;
import com.ximalaya.ting.android.xmplaysdk.video.model.ResolutionItem;
import com.ximalaya.xmlyeducation.StandIn;
import com.ximalaya.xmlyeducation.pages.audioplay.AudioPlayJobTest;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** video-player: a video lesson's page resolves the protected url and hands it, with its definitions, to its player, which plays it (full screen, 高清 picked) to its end. */
@RunWith(RobolectricTestRunner.class)
public class VideoCourseJobTest {
    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    @Before
    public void logIn() throws Exception {
        StandIn.logIn("13800000001");
        AudioPlayJobTest.playerReadsServedMedia();
    }

    @Test
    @Config(shadows = Phone.PhoneMediaPlayer.class)
    public void freeVideoLessonGoesToThePlayerWithItsSignedUrlAndPlaysToItsEnd() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCourseActivity.class).putExtra("lessonId", 321L);
        ActivityController<VideoCourseActivity> controller = Robolectric.buildActivity(VideoCourseActivity.class, intent).setup();
        VideoCourseActivity page = controller.get();
        StandIn.until(Duration.ofMillis(100), () -> page.getPlayer() != null && page.getPlayer().isPlaying());
        String url = page.getPlayer().getVideoSource().url;
        assertTrue(url, url.contains("/media/lesson-video/321.wav") && url.contains("sign="));
        ResolutionItem sd = page.getPlayer().getVideoSource().segments.get(0);
        assertEquals("标清", sd.label);
        assertTrue(sd.size > 0);
        // Half a minute in, the lesson still plays with its controls hidden: a tap on the picture brings them back,
        // full screen keeps the page, and its 清晰度 plays 高清.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertNull(page.findViewById(R.id.tv_switch_orientation));
        tapPicture(page);
        page.findViewById(R.id.tv_switch_orientation).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        assertSame(page, controller.configurationChange().get());
        page.findViewById(R.id.tv_change_resolution).performClick();
        ListView definitions = shadowOf(page.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv);
        assertEquals("高清", definitions.getAdapter().getItem(1));
        definitions.performItemClick(null, 1, 1);
        assertEquals("高清", page.getPlayer().getVideoSource().getSelectedSegment().label);
        StandIn.shows(page.getWindow().getDecorView(), "已为您切换至高清模式");
        // A second on the switch's hint and the controls go; a tap on the picture brings the controls back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(page.findViewById(R.id.video_bottom_bar));
        tapPicture(page);
        assertTrue(page.findViewById(R.id.video_bottom_bar).isShown());
        assertTrue(page.getPlayer().getVideoSource().url.contains("/321.wav"));
        // The lesson ends (no frame is captured for its cover) and the next one is handed on.
        StandIn.until(Duration.ofSeconds(5), () -> page.getPlayer().getVideoSource().url.contains("/322.wav"));
        assertFalse(page.isFinishing());
    }

    /** A finger's tap in the middle of the player: its controls show when hidden, and hide when shown. */
    private static void tapPicture(VideoCourseActivity page) {
        Rect picture = new Rect();
        page.findViewById(com.ximalaya.xmlyeducation.R.id.main_fl_player_container).getGlobalVisibleRect(picture);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            page.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, picture.centerX(), picture.centerY(), 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }
}
