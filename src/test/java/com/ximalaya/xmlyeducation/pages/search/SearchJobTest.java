package com.ximalaya.xmlyeducation.pages.search;

import static com.ximalaya.xmlyeducation.pages.discover.DiscoverJobTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** search: hot words first, then a keyword's courses and books, and more of its courses. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {
    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    @Test
    public void keywordFindsCoursesAndBooksAndMoreCoursesOpenTheCourseTab() throws Exception {
        StandIn.logIn("13800000001");
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        SearchActivity search = controller.get();
        View root = search.getWindow().getDecorView();
        StandIn.until(() -> shows(root, "时间"));
        ((EditText) search.findViewById(R.id.tv_search_content)).setText("老师");
        search.findViewById(R.id.tv_search).performClick();
        StandIn.until(() -> shows(root, "高效沟通入门") && shows(root, "非暴力沟通"));
        // The emptied recommend container lies over the results and draws nothing.
        assertNull(search.findViewById(R.id.layout_container).getBackground());
        StandIn.tap(root, "查看更多课程");
        Intent more = StandIn.nextActivity();
        // The page is single top, so the system hands the intent to the page on top.
        ActivityInfo info = search.getPackageManager().getActivityInfo(more.getComponent(), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, info.launchMode);
        controller.newIntent(more);
        assertEquals(1, ((ViewPager) search.findViewById(R.id.viewpager)).getCurrentItem());
    }

    /** A letter typed and deleted at once brings back the recommend page that is still shown. */
    @Test
    public void aLetterTypedAndDeletedKeepsTheHotWords() throws Exception {
        StandIn.logIn("13800000001");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        View root = search.getWindow().getDecorView();
        StandIn.until(() -> shows(root, "时间"));
        EditText box = search.findViewById(R.id.tv_search_content);
        box.setText("a");
        box.setText("");
        Thread.sleep(600);
        StandIn.settle();
        StandIn.until(() -> shows(root, "时间"));
    }
}
