package com.ximalaya.xmlyeducation.pages.videocourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.stand.start.Phone;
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
import org.robolectric.annotation.Config;

import java.time.Duration;

/** video-player: a video lesson's page resolves the protected url and hands it, with its definitions, to its player, which plays it to its end. */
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
        VideoCourseActivity page = Robolectric.buildActivity(VideoCourseActivity.class, intent).setup().get();
        StandIn.until(Duration.ofMillis(100), () -> page.getPlayer() != null && page.getPlayer().getVideoSource() != null);
        String url = page.getPlayer().getVideoSource().url;
        assertTrue(url, url.contains("/media/lesson-video/321.wav") && url.contains("sign="));
        ResolutionItem sd = page.getPlayer().getVideoSource().segments.get(0);
        assertEquals("标清", sd.label);
        assertTrue(sd.size > 0);
        // The lesson ends (no frame is captured for its cover) and the next one is handed on.
        StandIn.until(Duration.ofMillis(500), () -> page.getPlayer().getVideoSource().url.contains("/322.wav"));
        assertFalse(page.isFinishing());
    }
}
