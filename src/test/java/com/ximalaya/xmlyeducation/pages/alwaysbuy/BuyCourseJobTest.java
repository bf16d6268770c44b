package com.ximalaya.xmlyeducation.pages.alwaysbuy;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** bought-courses: the list of courses the user bought; with none, a way to Discover. */
@RunWith(RobolectricTestRunner.class)
public class BuyCourseJobTest {
    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    /**
     * Fails the test if, after setup, the page holds no course tab fragment.
     */
    private static AlwaysBuyTabCourseFragment open() throws Exception {
        BuyCourseActivity page = Robolectric.buildActivity(BuyCourseActivity.class).setup().get();
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof AlwaysBuyTabCourseFragment) {
                return (AlwaysBuyTabCourseFragment) f;
            }
        }
        throw new AssertionError("no course tab");
    }

    @Test
    public void aBoughtCourseIsListedAndOpensItsPage() throws Exception {
        StandIn.logIn("13800000002");
        // Records straight in the server's store that user 1002 bought course 104, before the tab
        // loads its list.
        StandIn.server().getStore().markBought(1002, 104);
        AlwaysBuyTabCourseFragment tab = open();
        RecyclerView list = tab.getView().findViewById(R.id.recycler_view);
        StandIn.until(() -> list.getAdapter().getItemCount() > 1);
        // The list is measured and laid out by hand at a fixed size so that position 0 has a view
        // holder. findViewHolderForAdapterPosition returns null for a position that has no
        // laid-out view.
        list.measure(480, 1600);
        list.layout(0, 0, 480, 1600);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = StandIn.nextActivity();
        assertEquals("com.ximalaya.xmlyeducation.pages.coursealbum.CourseAlbumActivity", next.getComponent().getClassName());
        assertEquals(104L, next.getLongExtra("courseId", 0));
    }

    @Test
    public void withNothingBoughtTheEmptyPageLeadsToDiscover() throws Exception {
        StandIn.logIn("13800000001");
        AlwaysBuyTabCourseFragment tab = open();
        final View[] retry = {null};
        // The error view only appears once the empty answer arrives, so it is polled for. It is
        // kept in the array so it can be used outside the lambda.
        StandIn.until(() -> (retry[0] = tab.getView().findViewById(R.id.error_retry)) != null);
        retry[0].performClick();
        assertEquals("bily://discover_good_course", StandIn.nextActivity().getDataString());
    }
}
