/*
 * Tests the WeChat Pay flow. A course page or a direct intent opens PayActivity, payByWeChat picks
 * WeChat and taps buy, and a hand-built result intent is then fed to WXPayEntryActivity. In the
 * first test the server marks the course bought before the result arrives, and the test expects
 * the pay page to finish and the course page to hide its pay bar. In the second test the same
 * success result comes without that mark, and the test expects a busy toast while the pay page
 * stays open.
 */
package com.ximalaya.xmlyeducation.pages.coursealbum.pay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tencent.mm.opensdk.modelpay.PayResp;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.StandIn;
import com.ximalaya.xmlyeducation.pages.coursealbum.CourseAlbumActivity;
import com.ximalaya.xmlyeducation.wxapi.WXPayEntryActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** course-pay and wxpay-result: paying for a course by WeChat Pay, and the course page after it. */
@RunWith(RobolectricTestRunner.class)
public class PayJobTest {
    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    /** The intent WeChat sends back to the app's pay entry when a payment ends. */
    private static Intent weChatAnswer(int errCode) {
        // errCode is packed through PayResp.toBundle, the SDK's own response format, so the entry
        // activity can read it back out of the extras.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://sendresp?appid=standin";
        // Besides the response bundle, the intent carries the message extras that WeChat's SDK
        // attaches to a response, here with command type 5 and app package com.tencent.mm.
        return new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_wxapi_command_type", 5)
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 0)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 0, "com.tencent.mm"));
    }

    private static PayActivity payByWeChat(Intent intent) {
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        // WeChat is selected before the buy tap, so the order is placed with that choice made.
        pay.findViewById(R.id.wx_con_select).performClick();
        pay.findViewById(R.id.add_buy).performClick();
        return pay;
    }

    @Test
    public void aPaidOrderUnlocksTheCoursePage() throws Exception {
        StandIn.logIn("13800000003");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseAlbumActivity.class).putExtra("courseId", 102L);
        CourseAlbumActivity course = Robolectric.buildActivity(CourseAlbumActivity.class, intent).setup().get();
        // Waits for the course detail, so the add_buy tap acts on a loaded course.
        StandIn.until(() -> course.course != null);
        course.findViewById(R.id.add_buy).performClick();
        Intent next = StandIn.nextActivity();
        assertEquals(PayActivity.class.getName(), next.getComponent().getClassName());
        PayActivity pay = payByWeChat(next);
        StandIn.until(() -> true);
        // The payment goes through at the pay provider, and WeChat reports it back.
        StandIn.server().getStore().markBought(1003, 102);
        Robolectric.buildActivity(WXPayEntryActivity.class, weChatAnswer(0)).setup();
        StandIn.until(pay::isFinishing);
        StandIn.until(() -> course.findViewById(R.id.pay_bottom_layout).getVisibility() == View.GONE);
        // needBuy is a static field on CourseAlbumActivity, so it is read straight off the class
        // once the pay bar is gone.
        assertFalse(CourseAlbumActivity.needBuy);
    }

    @Test
    public void anOrderTheServerNeverSeesPaidKeepsThePageOpen() throws Exception {
        StandIn.logIn("13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class)
                .putExtra("courseId", 102L).putExtra("coursePrice", 99.0);
        PayActivity pay = payByWeChat(intent);
        StandIn.until(() -> true);
        Robolectric.buildActivity(WXPayEntryActivity.class, weChatAnswer(0)).setup();
        long start = System.currentTimeMillis();
        // Lets more than six seconds of real time pass before the test looks for the busy toast.
        StandIn.until(() -> System.currentTimeMillis() - start > 6000);
        StandIn.until(() -> "当前系统较忙,稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());
    }
}
