/*
 * Robolectric tests open CourseAlbumActivity for a course id, wait for its course to load, then
 * check the header, pay bar, lesson list, intro WebView and live tab. Helpers find the lesson
 * RecyclerView inside ListLessonCategoryFragment and lay it out so that view holders exist. They
 * then read row texts or tap rows. Activities started by a tap are checked through
 * StandIn.nextActivity. StandIn.server runs once per class, and StandIn.settle runs after every
 * test.
 */
package com.ximalaya.xmlyeducation.pages.coursealbum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.StandIn;
import com.ximalaya.xmlyeducation.bean.course.coursedetail.CourseDetailBean;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.network.cache.wrapper.ResponseWrapper;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** course-detail, course-catalogue (lengths, order), course-intro, course-live-tab: a course page (read again from its cache), its lessons, intro and live sessions. */
@RunWith(RobolectricTestRunner.class)
public class CourseAlbumJobTest {
    @After
    public void settle() throws Exception {
        StandIn.settle();
    }

    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    /**
     * Returns only once page.course is non-null, so every caller gets a page whose course detail
     * has already arrived.
     */
    private static CourseAlbumActivity open(long courseId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseAlbumActivity.class).putExtra("courseId", courseId);
        CourseAlbumActivity page = Robolectric.buildActivity(CourseAlbumActivity.class, intent).setup().get();
        StandIn.until(() -> page.course != null);
        return page;
    }

    @Test
    public void unpaidCourseShowsItsHeaderAndThePayBar() throws Exception {
        StandIn.logIn("13800000001");
        CourseAlbumActivity page = open(102);
        assertEquals("带好一个团队", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        // For this login, course 102 is unpaid, so the pay bar is shown and the subscribe layout
        // is gone.
        assertEquals(View.VISIBLE, page.findViewById(R.id.pay_bottom_layout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.layout_subscribe).getVisibility());
    }

    /** response-cache: a second visit reads the answer the first one stored, before the server's comes. */
    @Test
    public void aSecondVisitReadsTheCachedAnswer() throws Exception {
        StandIn.logIn("13800000001");
        open(103);
        final ResponseWrapper<CourseDetailBean>[] first = new ResponseWrapper[1];
        // The load inside open stores the answer. The loop repeats the same getCourseDetail call
        // until a result is flagged isCache, and the one-element array keeps that result for the
        // title check.
        StandIn.until(() -> (first[0] = ApiClient.Companion.getInstance().getServerApi().getCourseDetail(103L).blockingFirst()).isCache());
        assertEquals("时间管理视频课", first[0].getResponse().body().data.title);
    }

    @Test
    public void tappingALessonOfAFreeCourseOpensTheAudioPlayer() throws Exception {
        StandIn.logIn("13800000001");
        Intent next = tapLesson(open(101), 1);
        assertEquals("com.ximalaya.xmlyeducation.pages.audioplay.AudioPlayActivity", next.getComponent().getClassName());
        // Row 1 is the first lesson below the chapter row at 0. Its id, 301, reaches the player as
        // the "lessonId" extra.
        assertEquals(301L, next.getLongExtra("lessonId", 0));
    }

    @Test
    public void anUnpaidCourseLetsOnlyTrialLessonsPlay() throws Exception {
        StandIn.logIn("13800000001");
        CourseAlbumActivity page = open(102);
        RecyclerView lessons = lessonList(page);
        // In the unpaid course, tapping row 2 starts no activity and shows the buy toast. Row 1
        // still opens, with lesson 311.
        lessons.findViewHolderForAdapterPosition(2).itemView.performClick();
        StandIn.until(() -> true);
        assertNull(shadowOf(page.getApplication()).getNextStartedActivity());
        assertEquals(page.getString(R.string.excute_buy), ShadowToast.getTextOfLatestToast());
        assertEquals(311L, tapLesson(page, 1).getLongExtra("lessonId", 0));
    }

    @Test
    public void theCatalogueShowsEachLessonsLengthAndTurnsRoundOnTheOrderTap() throws Exception {
        StandIn.logIn("13800000001");
        CourseAlbumActivity page = open(101);
        // position 0 is the first chapter, 1 its first lesson (4 s long)
        assertEquals("为什么要倾听", row(page, 1, com.ximalaya.ting.android.xmplaysdk.video.R.id.tv_title));
        assertEquals("时长01:00", row(page, 1, R.id.tv_duration));
        page.findViewById(R.id.layout_order).performClick();
        // The reversed list arrives asynchronously, so the test polls for the new first lesson
        // before it reads that row's order label.
        StandIn.until(() -> "结构化表达".equals(row(page, 1, com.ximalaya.ting.android.xmplaysdk.video.R.id.tv_title)));
        assertEquals("3.", row(page, 1, R.id.tv_order));
    }

    @Test
    public void aLongCatalogueLoadsItsNextPageAtTheEndAndThenEnds() throws Exception {
        StandIn.logIn("13800000001");
        RecyclerView list = lessonList(open(108));
        // 20 lessons, then the 21st at the end of the list, then an empty page: the footer says no more.
        StandIn.until(() -> "写作的习惯".equals(swipedAtTheEnd(list, 2, com.ximalaya.ting.android.xmplaysdk.video.R.id.tv_title)));
        StandIn.until(() -> "没有更多了".equals(swipedAtTheEnd(list, 1, R.id.footer_text)));
    }

    /** Scrolls to the last row and drags the list up there, as a finger does; gives a text of the row that far from the end. */
    private static String swipedAtTheEnd(RecyclerView list, int fromTheEnd, int id) {
        // Scrolls to the last row, then measures and lays out at 480 by 1600, so the rows near the
        // end get view holders before the drag.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        list.measure(480, 1600);
        list.layout(0, 0, 480, 1600);
        long down = SystemClock.uptimeMillis();
        // The drag runs at x 240 from y 1200 up to 400. Every event shares one down time, so they
        // form a single gesture that pushes the content up past the end.
        int[][] steps = {{MotionEvent.ACTION_DOWN, 1200}, {MotionEvent.ACTION_MOVE, 800}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}};
        for (int[] step : steps) {
            MotionEvent event = MotionEvent.obtain(down, down, step[0], 240, step[1], 0);
            list.dispatchTouchEvent(event);
            event.recycle();
        }
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - fromTheEnd);
        // Gives null while no row holder exists that far from the end, which keeps the until loop
        // polling instead of throwing.
        return row == null ? null : ((TextView) row.itemView.findViewById(id)).getText().toString();
    }

    private static String row(CourseAlbumActivity page, int position, int id) throws Exception {
        return ((TextView) lessonList(page).findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /**
     * Polls the fragments until the ListLessonCategoryFragment's view holds recycler_lesson with
     * more than three items. It then measures and lays the list out, so
     * findViewHolderForAdapterPosition returns holders for the first rows.
     */
    private static RecyclerView lessonList(CourseAlbumActivity page) throws Exception {
        final RecyclerView[] list = {null};
        StandIn.until(() -> {
            for (Fragment f : page.getSupportFragmentManager().getFragments()) {
                if (f instanceof ListLessonCategoryFragment && f.getView() != null) {
                    list[0] = f.getView().findViewById(R.id.recycler_lesson);
                }
            }
            return list[0] != null && list[0].getAdapter().getItemCount() > 3;
        });
        list[0].measure(480, 1600);
        list[0].layout(0, 0, 480, 1600);
        return list[0];
    }

    private static Intent tapLesson(CourseAlbumActivity page, int position) throws Exception {
        lessonList(page).findViewHolderForAdapterPosition(position).itemView.performClick();
        return StandIn.nextActivity();
    }

    @Test
    public void theIntroTabShowsTheCourseDescription() throws Exception {
        StandIn.logIn("13800000001");
        CourseAlbumActivity page = open(103);
        final WebView[] intro = {null};
        StandIn.until(() -> {
            for (Fragment f : page.getSupportFragmentManager().getFragments()) {
                if (f instanceof CourseIntroFragment && f.getView() != null) intro[0] = f.getView().findViewById(R.id.wv_content);
            }
            // Ready only once the WebView has been given data through loadDataWithBaseURL. The
            // last such call's data is then searched for the description.
            return intro[0] != null && shadowOf(intro[0]).getLastLoadDataWithBaseURL() != null;
        });
        assertTrue(shadowOf(intro[0]).getLastLoadDataWithBaseURL().data.contains("用视频讲清楚时间管理的方法。"));
    }

    @Test
    public void aLiveCourseListsItsSessions() throws Exception {
        StandIn.logIn("13800000001");
        CourseAlbumActivity page = open(105);
        final RecyclerView[] list = {null};
        StandIn.until(() -> {
            for (Fragment f : page.getSupportFragmentManager().getFragments()) {
                if (f instanceof LiveCategoryFragment && f.getView() != null) list[0] = f.getView().findViewById(R.id.swipe_target);
            }
            // two sessions and the footer
            return list[0] != null && list[0].getAdapter().getItemCount() == 3;
        });
        // Walks up from the list to the first ancestor that contains tv_count; that view's text
        // must end with the two-lesson count.
        View tab = (View) list[0].getParent();
        while (tab.findViewById(R.id.tv_count) == null) tab = (View) tab.getParent();
        assertTrue(((TextView) tab.findViewById(R.id.tv_count)).getText().toString().endsWith("共2课时"));
    }
}
