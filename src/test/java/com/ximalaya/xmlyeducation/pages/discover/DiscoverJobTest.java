/*
 * Robolectric tests that drive the discover pages against a server that StandIn starts once per
 * class. Each test logs in an account and builds an activity through setup. It then polls with
 * StandIn.until, or with see, until texts from the served data show. After that it taps views and
 * checks the class and extras of the next started intent. The public static helpers find, shows
 * and see walk the view tree depth-first, and ClassesJobTest and LiveEnterJobTest import them.
 * StandIn.settle runs after every test.
 */
package com.ximalaya.xmlyeducation.pages.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ximalaya.xmlyeducation.FreeCourseActivity;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.StandIn;
import com.ximalaya.xmlyeducation.bean.ListSlides.ListSlidesBean;
import com.ximalaya.xmlyeducation.bean.advertise.AdvertiseBean;
import com.ximalaya.xmlyeducation.bean.studyclassestab.ClassesTabItem;
import com.ximalaya.xmlyeducation.pages.discover.bookList.StudyListActivity;
import com.ximalaya.xmlyeducation.pages.discover.inner.activity.InnerCourseActivity;
import com.ximalaya.xmlyeducation.pages.discover.publiccourse.activity.PublicCourseActivity;
import com.ximalaya.xmlyeducation.pages.discover.youxiang.YouxiangActivity;
import com.ximalaya.xmlyeducation.pages.studyclass.activity.MoreClassActivity;
import com.ximalaya.xmlyeducation.pages.coursealbum.CourseAlbumActivity;
import com.ximalaya.xmlyeducation.pages.main.MainActivity;
import com.ximalaya.xmlyeducation.service.router.RouterActivity;
import com.ximalaya.xmlyeducation.pages.discover.book.activty.BookListActivity;
import com.ximalaya.xmlyeducation.pages.discover.goodcourse.activity.GoodCourseActivity;
import com.ximalaya.xmlyeducation.pages.studyclass.activity.StudyClassActivity;
import com.ximalaya.xmlyeducation.pages.train.TaskActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

/** Discover jobs: the tab with its stage tabs and the recommend feed (its slide and advertise links), a category's courses and books, the stage picker, a study list, free, members' (youxiang), inner and public courses, more categories. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverJobTest {
    /**
     * Also called inside freeCoursesLeftBeforeTheirListComes, while that test's throwing handler
     * is still in place.
     */
    @After
    public void settle() throws Exception {
        StandIn.settle();
    }

    /**
     * Runs once, before any test in the class. Later tests call the same method again to reach its
     * store.
     */
    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    @Test
    public void discoverTabShowsTheStageCategoriesAndRecommendFeed() throws Exception {
        StandIn.logIn("13800000002");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = main.getWindow().getDecorView();
        // Stage 12 holds categories 1 and 3; the recommend feed shows the stage's courses.
        StandIn.until(() -> shows(root, "沟通表达") && shows(root, "效率提升") && shows(root, "推荐"));
        // Waited for on its own, only after the tab texts and the recommend label have shown.
        StandIn.until(() -> shows(root, "高效沟通入门"));
        // The new-task notice opens the tasks.
        StandIn.tap(root, "您有 1 条新的学习任务");
        // StandIn.nextActivity gives the next started intent. Only its target class is checked
        // here.
        assertEquals(TaskActivity.class.getName(), StandIn.nextActivity().getComponent().getClassName());
    }

    @Test
    public void theSlideAndTheAdvertiseOpenTheirCourses() throws Exception {
        StandIn.logIn("13800000001");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // feedRow returns null until the adapter holds a row of that kind and its holder is laid
        // out, so until keeps polling.
        StandIn.until(() -> feedRow(main, ListSlidesBean.class) != null && feedRow(main, AdvertiseBean.class) != null);
        // A row's itemView may not take taps itself, so clickable looks for the first view in its
        // subtree that has a listener.
        clickable(feedRow(main, ListSlidesBean.class)).performClick();
        // In the served data the slide leads to course 101 and the advertise to course 102.
        opensCourse(101);
        clickable(feedRow(main, AdvertiseBean.class)).performClick();
        opensCourse(102);
    }

    /** The recommend feed's row of the kind, scrolled into view; null while the feed has none. */
    private static View feedRow(Activity main, Class<?> kind) {
        // Before the feed is inflated, or before its adapter is set, this gives an empty list, so
        // the method returns null and the caller's until polls again.
        RecyclerView feed = main.findViewById(R.id.content_recycleview_recommend);
        List<?> items = feed == null || feed.getAdapter() == null ? new ArrayList<>() : ((MultiTypeAdapter) feed.getAdapter()).getItems();
        for (int i = 0; i < items.size(); i++) {
            // Only the first item of the kind counts.
            if (kind.isInstance(items.get(i))) {
                // scrollToPosition only asks for a scroll. The measure and layout below force a
                // pass at 480 by 1600, so a holder exists for position i when it is looked up.
                feed.scrollToPosition(i);
                feed.measure(480, 1600);
                feed.layout(0, 0, 480, 1600);
                RecyclerView.ViewHolder row = feed.findViewHolderForAdapterPosition(i);
                return row == null ? null : row.itemView;
            }
        }
        return null;
    }

    /** The first view under (or at) view that takes taps. */
    private static View clickable(View view) {
        // The view itself is checked before its children, so a clickable parent wins over a
        // clickable child. The method returns null when no view in the subtree has a listener.
        if (view.hasOnClickListeners()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The link went to the app's link page, which opens the course. */
    private static void opensCourse(long courseId) throws Exception {
        // The check takes two hops. The tapped link must target RouterActivity, and building
        // RouterActivity from that intent must start the course page.
        Intent link = StandIn.nextActivity();
        assertEquals(RouterActivity.class.getName(), link.getComponent().getClassName());
        Robolectric.buildActivity(RouterActivity.class, link).setup();
        Intent course = StandIn.nextActivity();
        assertEquals(CourseAlbumActivity.class.getName(), course.getComponent().getClassName());
        // The default of -1 makes an intent without a courseId extra fail the check.
        assertEquals(courseId, course.getLongExtra("courseId", -1));
    }

    @Test
    public void categoryCoursesListTheCategorysCourses() throws Exception {
        StandIn.logIn("13800000001");
        // The category id goes in as an int extra.
        Intent intent = new Intent().putExtra("categoryId", 1);
        Activity page = Robolectric.buildActivity(GoodCourseActivity.class, intent).setup().get();
        View root = page.getWindow().getDecorView();
        see(root, "高效沟通入门");
    }

    @Test
    public void booksOfACategory() throws Exception {
        StandIn.logIn("13800000001");
        Intent intent = new Intent().putExtra("categoryId", 1);
        Activity page = Robolectric.buildActivity(BookListActivity.class, intent).setup().get();
        View root = page.getWindow().getDecorView();
        // see needs both texts to show at the same time.
        see(root, "卓有成效的管理者", "番茄工作法");
    }

    @Test
    public void stagePickerSavesTheChosenStage() throws Exception {
        StandIn.logIn("13800000003");
        Activity picker = Robolectric.buildActivity(StudyClassActivity.class).setup().get();
        View root = picker.getWindow().getDecorView();
        see(root, "职场新人", "职业素养");
        // find returns the TextView itself, so the tap lands on that text view.
        find(root, "职业素养").performClick();
        // Once picked, the picker finishes, and its result intent is set by then.
        StandIn.until(picker::isFinishing);
        // The default of 0 makes a missing classtoid extra fail the check.
        assertEquals(12, shadowOf(picker).getResultIntent().getIntExtra("classtoid", 0));
    }

    /**
     * Depth-first, pre-order search. It returns the first TextView whose text contains the given
     * text as a substring. Unlike shows, it ignores visibility, so it can return a hidden view. It
     * returns null when nothing matches.
     */
    public static TextView find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void studyListShowsItsBooks() throws Exception {
        StandIn.logIn("13800000001");
        // The list id goes in as an int extra.
        Intent intent = new Intent().putExtra("study_list_id", 501);
        Activity page = Robolectric.buildActivity(StudyListActivity.class, intent).setup().get();
        View root = page.getWindow().getDecorView();
        // The header, then the books.
        see(root, "管理者书单", "非暴力沟通");
    }

    @Test
    public void freeCoursesList() throws Exception {
        StandIn.logIn("13800000001");
        Activity page = Robolectric.buildActivity(FreeCourseActivity.class).setup().get();
        see(page.getWindow().getDecorView(), "高效沟通入门");
    }

    /** Leaving the free courses before their list comes: the list then has no page to go to, and the app does not crash. */
    @Test
    public void freeCoursesLeftBeforeTheirListComes() throws Exception {
        StandIn.logIn("13800000001");
        // On a phone an error handed to the main thread's handler ends the app; here it fails the test.
        Thread main = Thread.currentThread();
        // The current handler is kept so the finally block can put it back for later tests.
        Thread.UncaughtExceptionHandler phone = main.getUncaughtExceptionHandler();
        main.setUncaughtExceptionHandler((thread, e) -> {
            throw new AssertionError("the app crashed", e);
        });
        try {
            // The store's monitor is held through the whole lifecycle, from setup to destroy, so
            // the page is gone by the time the lock is released.
            synchronized (StandIn.server().getStore()) {
                Robolectric.buildActivity(FreeCourseActivity.class).setup().pause().stop().destroy();
            }
            // Called inside the try, so anything it brings to the main thread's handler still
            // meets the throwing one.
            StandIn.settle();
        } finally {
            main.setUncaughtExceptionHandler(phone);
        }
    }

    @Test
    public void youxiangCourses() throws Exception {
        StandIn.logIn("13800000001");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // More members' courses than the feed shows: its "全部课程" opens their page.
        StandIn.tap(main.getWindow().getDecorView(), "全部课程");
        Intent next = StandIn.nextActivity();
        assertEquals(YouxiangActivity.class.getName(), next.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(YouxiangActivity.class, next).setup().get();
        // The members' courses, each row's texts beside its cover.
        see(page.getWindow().getDecorView(), "谈判的艺术");
        // getGlobalVisibleRect returns true only when part of the teacher text is on screen, not
        // just somewhere in the tree.
        assertTrue(find(page.getWindow().getDecorView(), "吴老师").getGlobalVisibleRect(new Rect()));
    }

    @Test
    public void moreCategoriesReturnTheChosenTab() throws Exception {
        // No login is needed, since the page gets its tabs only through the intent. Each tab has
        // only categoryName set.
        ArrayList<ClassesTabItem> tabs = new ArrayList<>();
        for (String name : new String[] {"推荐", "沟通表达", "效率提升"}) {
            ClassesTabItem tab = new ClassesTabItem();
            tab.categoryName = name;
            tabs.add(tab);
        }
        Intent intent = new Intent().putParcelableArrayListExtra("listArray", tabs);
        Activity page = Robolectric.buildActivity(MoreClassActivity.class, intent).setup().get();
        View root = page.getWindow().getDecorView();
        see(root, "效率提升");
        View item = find(root, "效率提升");
        while (!item.hasOnClickListeners()) item = (View) item.getParent();
        item.performClick();
        // The expected 2 matches the chosen tab's place in the list: 推荐 is 0, 沟通表达 is 1 and 效率提升
        // is 2.
        assertEquals(2, shadowOf(page).getResultIntent().getIntExtra("category_id", -1));
    }

    @Test
    public void innerCoursesTabbedByCorpTag() throws Exception {
        StandIn.logIn("13800000001");
        // Opened with no category, its window focused before the categories come (the server holds
        // them until then): the chooser opens when they arrive.
        Activity page;
        synchronized (StandIn.server().getStore()) {
            // windowFocusChanged(true) gives the page focus while the store's monitor is still
            // held.
            page = Robolectric.buildActivity(InnerCourseActivity.class).setup().windowFocusChanged(true).get();
        }
        see(page.getWindow().getDecorView(), "新员工", "销售技巧");
        // Unlike the public-course test, this one does not wait for the popup to exist before
        // checking it.
        assertTrue(shadowOf(page.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void publicCoursesTabbedByCategory() throws Exception {
        StandIn.logIn("13800000001");
        // As with inner courses, the chooser opens on categories that come after the focus.
        Activity page;
        synchronized (StandIn.server().getStore()) {
            page = Robolectric.buildActivity(PublicCourseActivity.class).setup().windowFocusChanged(true).get();
        }
        see(page.getWindow().getDecorView(), "公开课");
        // Waits until a popup window exists, because getLatestPopupWindow returns null before that
        // and isShowing would throw.
        StandIn.until(() -> shadowOf(page.getApplication()).getLatestPopupWindow() != null);
        assertTrue(shadowOf(page.getApplication()).getLatestPopupWindow().isShowing());
    }

    /** Waits until the screen shows every text; a timeout reports what it shows. */
    public static void see(View root, String... texts) throws Exception {
        try {
            StandIn.until(() -> java.util.Arrays.stream(texts).allMatch(t -> shows(root, t)));
        } catch (AssertionError e) {
            StringBuilder shown = new StringBuilder();
            texts(root, shown);
            throw new AssertionError("waiting for " + java.util.Arrays.toString(texts) + "; shows:" + shown);
        }
    }

    /**
     * A subtree that is not VISIBLE is skipped whole. Each non-empty TextView is appended in
     * brackets, in pre-order.
     */
    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append(" [").append(((TextView) view).getText()).append(']');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /**
     * A match counts only if every view on the path down to it is VISIBLE. On-screen bounds are
     * not checked, and matching is by substring.
     */
    public static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
