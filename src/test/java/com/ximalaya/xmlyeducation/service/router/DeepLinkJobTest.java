package com.ximalaya.xmlyeducation.service.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.xmlyeducation.StandIn;
import com.ximalaya.xmlyeducation.pages.audioplay.AudioPlayActivity;
import com.ximalaya.xmlyeducation.pages.audioplay.AudioPlayJobTest;
import com.ximalaya.xmlyeducation.pages.common.HybridActivity;
import com.ximalaya.xmlyeducation.pages.coursealbum.CourseAlbumActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** deep-link: xmcampus://main?msgType=... opens the page of its type, then the transfer page closes. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkJobTest {
    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    /**
     * setup() runs the router through create, start and resume, which is where the link is
     * handled, and the activity is returned so tests can check whether it is finishing.
     */
    private static Activity open(String link) {
        return Robolectric.buildActivity(RouterActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
    }

    @Test
    public void courseLinkOpensTheCourse() throws Exception {
        Activity router = open("xmcampus://main?msgType=1&courseId=101");
        // StandIn.nextActivity() gives the intent the router started, which is compared by
        // component class and extras.
        Intent next = StandIn.nextActivity();
        assertEquals(CourseAlbumActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(101L, next.getLongExtra("courseId", 0));
        assertTrue(router.isFinishing());
    }

    @Test
    public void webLinkOpensItsAddressInTheWebPage() throws Exception {
        String page = StandIn.server().getBaseUrl() + "/m/agreement/register?from=link";
        // Uri.encode keeps the page address's own ? and = inside the single url parameter, and the
        // extra must come back equal to the unencoded address.
        open("xmcampus://main?msgType=10001&url=" + Uri.encode(page));
        Intent next = StandIn.nextActivity();
        assertEquals(HybridActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(page, next.getStringExtra("url"));
    }

    @Test
    public void lessonLinkPlaysTheLessonInItsCoursesList() throws Exception {
        StandIn.logIn("13800000001");
        AudioPlayJobTest.playerReadsServedMedia();
        open("xmcampus://main?msgType=4&lessonId=301&lessonType=1");
        // The router's intent is built into AudioPlayActivity by hand, because Robolectric does
        // not launch started activities by itself.
        Robolectric.buildActivity(AudioPlayActivity.class, StandIn.nextActivity()).setup();
        XmPlayerManager player = XmPlayerManager.getInstance(RuntimeEnvironment.getApplication());
        StandIn.until(player::isPlaying);
        assertEquals(301, ((Track) player.getCurrSound()).getDataId());
        // Three tracks in the play list show that the lesson is played inside its course's list,
        // not on its own.
        assertEquals(3, player.getPlayListSize());
    }

    @Test
    public void linkWithoutANumericTypeJustCloses() {
        Activity router = open("xmcampus://main?msgType=abc");
        assertTrue(router.isFinishing());
        // No intent was started at all, so an unparsable msgType only closes the router.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
