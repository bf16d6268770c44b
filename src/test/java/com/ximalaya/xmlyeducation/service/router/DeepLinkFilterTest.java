package com.ximalaya.xmlyeducation.service.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** deep-link: outside xmcampus://main links reach RouterActivity through the manifest; other hosts don't. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkFilterTest {

    private static ResolveInfo resolve(String uri) {
        // The BROWSABLE category matches how a browser or other app would send the link, so only
        // filters that accept such links can match.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
        return RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
    }

    @Test
    public void courseLinkOpensRouterActivity() {
        assertEquals("com.ximalaya.xmlyeducation.service.router.RouterActivity", resolve("xmcampus://main?msgType=1&courseId=7").activityInfo.name);
    }

    @Test
    public void otherHostIsNotTaken() {
        // resolveActivity gives null when no activity's filter takes the link, here because the
        // host is not main.
        assertNull(resolve("xmcampus://other?msgType=1"));
    }
}
