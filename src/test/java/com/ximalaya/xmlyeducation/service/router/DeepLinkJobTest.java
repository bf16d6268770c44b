package com.ximalaya.xmlyeducation.service.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ximalaya.xmlyeducation.StandIn;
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

    private static Activity open(String link) {
        return Robolectric.buildActivity(RouterActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
    }

    @Test
    public void courseLinkOpensTheCourse() throws Exception {
        Activity router = open("xmcampus://main?msgType=1&courseId=101");
        Intent next = StandIn.nextActivity();
        assertEquals(CourseAlbumActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(101L, next.getLongExtra("courseId", 0));
        assertTrue(router.isFinishing());
    }

    @Test
    public void webLinkOpensItsAddressInTheWebPage() throws Exception {
        String page = StandIn.server().getBaseUrl() + "/m/agreement/register?from=link";
        open("xmcampus://main?msgType=10001&url=" + Uri.encode(page));
        Intent next = StandIn.nextActivity();
        assertEquals(HybridActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(page, next.getStringExtra("url"));
    }

    @Test
    public void linkWithoutANumericTypeJustCloses() {
        Activity router = open("xmcampus://main?msgType=abc");
        assertTrue(router.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
