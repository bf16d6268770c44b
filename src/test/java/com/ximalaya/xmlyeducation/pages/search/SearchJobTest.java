package com.ximalaya.xmlyeducation.pages.search;

import static com.ximalaya.xmlyeducation.pages.discover.DiscoverJobTest.shows;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** search: hot words first, then a keyword's courses and books. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {
    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    @Test
    public void keywordFindsCoursesAndBooks() throws Exception {
        StandIn.logIn("13800000001");
        Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        View root = search.getWindow().getDecorView();
        StandIn.until(() -> shows(root, "时间"));
        ((EditText) search.findViewById(R.id.tv_search_content)).setText("沟通");
        search.findViewById(R.id.tv_search).performClick();
        StandIn.until(() -> shows(root, "高效沟通入门") && shows(root, "非暴力沟通"));
    }
}
