/*
 * Tests the class pages against the server that StandIn starts once per class, reusing find and
 * see from DiscoverJobTest. The first test follows the path list, class detail, training, then
 * back on the list. The second opens a class's members and a member's page. The third checks the
 * class tabs and their styling. Unlike DiscoverJobTest, this class does not call StandIn.settle
 * after each test.
 */
package com.ximalaya.xmlyeducation.pages.discover.classes;

import static com.ximalaya.xmlyeducation.pages.discover.DiscoverJobTest.find;
import static com.ximalaya.xmlyeducation.pages.discover.DiscoverJobTest.see;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.util.TypedValue;
import android.support.design.widget.AppBarLayout;
import android.view.View;
import android.widget.TextView;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.StandIn;
import com.ximalaya.xmlyeducation.pages.discover.classes.activity.ClassesActivity;
import com.ximalaya.xmlyeducation.pages.discover.classes.classlist.ClassListActivity;
import com.ximalaya.xmlyeducation.pages.discover.classes.detail.ClassDetailActivity;
import com.ximalaya.xmlyeducation.pages.discover.classes.member.ClassMemberActivity;
import com.ximalaya.xmlyeducation.pages.discover.classes.member.MemberPageActivity;
import com.ximalaya.xmlyeducation.pages.train.detail.TrainDetailActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** classes-list, class-detail, class-members, member-page, class-courses. */
@RunWith(RobolectricTestRunner.class)
public class ClassesJobTest {
    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    @Test
    public void myClassesOpenTheClassPage() throws Exception {
        StandIn.logIn("13800000001");
        Activity list = Robolectric.buildActivity(ClassListActivity.class).setup().get();
        View root = list.getWindow().getDecorView();
        // Both classes, then the end of the list.
        see(root, "新人训练营", "管理者研修班", "没有更多了");
        // The header must be on screen, not just present in the tree.
        assertTrue(find(root, "我的班级").getGlobalVisibleRect(new Rect()));
        View row = find(root, "新人训练营");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        Intent next = StandIn.nextActivity();
        assertEquals(ClassDetailActivity.class.getName(), next.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(ClassDetailActivity.class, next).setup().get();
        // Its tasks: the training and the exam, brought on screen as the header scrolls away.
        see(detail.getWindow().getDecorView(), "新人训练营", "入职培训", "沟通小测验");
        ((AppBarLayout) detail.findViewById(R.id.appbar)).setExpanded(false, false);
        StandIn.until(() -> find(detail.getWindow().getDecorView(), "入职培训").getGlobalVisibleRect(new Rect()));
        StandIn.tap(detail.getWindow().getDecorView(), "入职培训");
        assertEquals(TrainDetailActivity.class.getName(), StandIn.nextActivity().getComponent().getClassName());
        // The list activity is still alive, and its back button finishes it.
        list.findViewById(R.id.mkc_navigator_back).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void classMembersAndAMembersPage() throws Exception {
        StandIn.logIn("13800000001");
        // A class mate of another enterprise: his row opens his page.
        Intent intent = new Intent().putExtra("class_id", 602L).putExtra("class_member_count", 2);
        Activity members = Robolectric.buildActivity(ClassMemberActivity.class, intent).setup().get();
        see(members.getWindow().getDecorView(), "张伟", "王强");
        StandIn.tap(members.getWindow().getDecorView(), "王强");
        Intent next = StandIn.nextActivity();
        assertEquals(MemberPageActivity.class.getName(), next.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(MemberPageActivity.class, next).setup().get();
        // The member page shows the name and the text 晨光教育/教研部.
        see(page.getWindow().getDecorView(), "王强", "晨光教育/教研部");
    }

    @Test
    public void classCoursesTabbedByClass() throws Exception {
        StandIn.logIn("13800000001");
        Activity page = Robolectric.buildActivity(ClassesActivity.class).setup().get();
        see(page.getWindow().getDecorView(), "新人训练营", "高效沟通入门");
        // The tabs are styled: one line of 18 sp.
        TextView tab = (TextView) find(page.getWindow().getDecorView(), "管理者研修班");
        assertEquals(1, tab.getMaxLines());
        // The expected size is 18 sp turned into pixels with the page's display metrics, compared
        // within 0.01.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, page.getResources().getDisplayMetrics()), tab.getTextSize(), 0.01f);
    }
}
