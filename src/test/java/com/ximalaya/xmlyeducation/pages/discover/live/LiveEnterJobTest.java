/*
 * Tests the sessions of live courses against the server that StandIn starts once per class.
 * openCourse first opens course 102's album, then opens live course 105 and waits for both session
 * rows. Rows are found with row, which looks for the live_category_binder_item view that holds a
 * title, and each test taps one. A finished session opens PBRoomActivity and a later one gives a
 * toast. In the paid course 106, an unbought session gives a toast and the trial session opens
 * LiveRoomActivity.
 */
package com.ximalaya.xmlyeducation.pages.discover.live;

import static com.ximalaya.xmlyeducation.pages.discover.DiscoverJobTest.find;
import static com.ximalaya.xmlyeducation.pages.discover.DiscoverJobTest.see;
import static com.ximalaya.xmlyeducation.pages.discover.DiscoverJobTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.baijiahulian.live.ui.activity.LiveRoomActivity;
import com.ixtavan.playbackui.PBRoomActivity;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.StandIn;
import com.ximalaya.xmlyeducation.pages.audioplay.AudioPlayJobTest;
import com.ximalaya.xmlyeducation.pages.coursealbum.CourseAlbumActivity;
import com.ximalaya.xmlyeducation.pages.discover.live.activity.LiveCourseActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** live-list and live-enter: a live course's sessions; a finished one opens its playback room (which shows the replayed chat), one on air the live room, a later one or an unbought one is refused. */
@RunWith(RobolectricTestRunner.class)
public class LiveEnterJobTest {
    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    private Activity openCourse() throws Exception {
        StandIn.logIn("13800000001");
        // An unpaid course's page seen before leaves its purchase demand in the album's shared flag.
        Robolectric.buildActivity(CourseAlbumActivity.class, new Intent().putExtra("courseId", 102L)).setup();
        // needBuy is static on CourseAlbumActivity, so the value set by course 102's page is still
        // there when the live course opens.
        StandIn.until(() -> CourseAlbumActivity.needBuy);
        // Here courseId goes in as a String, not as a long as for the album.
        Intent intent = new Intent().putExtra("courseId", "105").putExtra("title", "直播：季度复盘");
        Activity page = Robolectric.buildActivity(LiveCourseActivity.class, intent).setup().get();
        View root = page.getWindow().getDecorView();
        see(root, "第一季度复盘", "第二季度复盘");
        return page;
    }

    private static void tapRow(Activity page, String title) {
        row(page.getWindow().getDecorView(), title).performClick();
    }

    /** The session row holding the title. */
    private static View row(View view, String title) {
        // The view itself is checked before its children, so the outermost matching row is
        // returned. If no row holds the title, the method returns null and tapRow's performClick
        // throws.
        if (view.getId() == R.id.live_category_binder_item && find(view, title) != null) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View row = row(((ViewGroup) view).getChildAt(i), title);
                if (row != null) return row;
            }
        }
        return null;
    }

    @Test
    public void finishedSessionOpensThePlaybackRoom() throws Exception {
        Activity page = openCourse();
        // Called before the tap, through the audio play tests' helper.
        AudioPlayJobTest.playerReadsServedMedia();
        tapRow(page, "第一季度复盘");
        Intent next = StandIn.nextActivity();
        assertEquals(PBRoomActivity.class.getName(), next.getComponent().getClassName());
        Activity room = Robolectric.buildActivity(PBRoomActivity.class, next).setup().get();
        // The room's title comes from the pb_room_title string resource.
        StandIn.until(() -> shows(room.getWindow().getDecorView(), room.getString(R.string.pb_room_title)));
        // Waits for the replayed chat line, passing a Duration of 500 ms to until.
        StandIn.until(Duration.ofMillis(500), () -> shows(room.getWindow().getDecorView(), "第一季度复盘 讲师: 大家好，课程开始"));
    }

    @Test
    public void aPaidCoursesTrialSessionOnAirOpensTheLiveRoomItsOthersAskToBuy() throws Exception {
        StandIn.logIn("13800000001");
        // The intent targets the album activity explicitly, with courseId as a long.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseAlbumActivity.class).putExtra("courseId", 106L);
        CourseAlbumActivity page = Robolectric.buildActivity(CourseAlbumActivity.class, intent).setup().get();
        // course is set once the course's data has loaded. The session rows are looked for only
        // after that.
        StandIn.until(() -> page.course != null);
        see(page.getWindow().getDecorView(), "销售漏斗", "成交的时机");
        tapRow(page, "成交的时机");
        assertEquals(page.getString(R.string.excute_buy), ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity returns null, so tapping the unbought session started nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The trial session is on air: the live room opens with the sign the server gives.
        tapRow(page, "销售漏斗");
        assertEquals(LiveRoomActivity.class.getName(), StandIn.nextActivity().getComponent().getClassName());
    }

    @Test
    public void laterSessionIsRefused() throws Exception {
        Activity page = openCourse();
        tapRow(page, "第二季度复盘");
        // The refusal is an exact toast text, and no activity is started.
        assertEquals("未到开课时间", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
