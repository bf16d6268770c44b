/*
 * Drives the task centre, training detail, member list and unsupported-task pages in Robolectric
 * and finds views by the text they show. The static helpers work as a set: texts walks the decor
 * view's tree, text picks the first shown match, waitFor retries until a text appears, and tap
 * clicks the nearest clickable ancestor. Most tests log in first, build the activity from a route
 * or extras, and then check the intent of the next activity started.
 */
package com.ximalaya.xmlyeducation.pages.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ximalaya.xmlyeducation.StandIn;
import com.ximalaya.xmlyeducation.pages.exam.detail.ExamDetailActivity;
import com.ximalaya.xmlyeducation.pages.train.detail.TrainDetailActivity;
import com.ximalaya.xmlyeducation.pages.train.member.TrainMemberActivity;
import com.ximalaya.xmlyeducation.pages.train.study.UnSupportedTaskActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** task-center, train-detail, train-members, unsupported-task. */
@RunWith(RobolectricTestRunner.class)
public class TrainJobTest {
    /**
     * Runs once before any test in the class, so every test shares whatever it prepares.
     */
    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    /**
     * Walks the tree depth first and collects every shown TextView, buttons and edit texts
     * included, in tree order; isShown also needs each ancestor to be visible, so text under a
     * hidden group is left out.
     */
    static List<TextView> texts(View view, List<TextView> into) {
        if (view instanceof TextView && view.isShown()) into.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }

    /**
     * Returns the first shown TextView whose text contains the given text, or null; because it
     * matches a substring, a short text can hit an earlier, longer label.
     */
    static TextView text(Activity activity, String text) {
        for (TextView view : texts(activity.getWindow().getDecorView(), new ArrayList<>())) {
            if (view.getText().toString().contains(text)) return view;
        }
        return null;
    }

    /**
     * When StandIn.until gives up with an AssertionError, it is rethrown with every text then
     * shown, so a failed wait says what was on screen instead.
     */
    static void waitFor(Activity activity, String text) throws Exception {
        try {
            StandIn.until(() -> text(activity, text) != null);
        } catch (AssertionError e) {
            List<String> shown = new ArrayList<>();
            for (TextView view : texts(activity.getWindow().getDecorView(), new ArrayList<>())) shown.add(view.getText().toString());
            throw new AssertionError(text + " not among " + shown);
        }
    }

    /**
     * Climbs from the matched text to the first ancestor with a click listener and clicks that; a
     * text that is not shown gives null and throws at once.
     */
    static void tap(Activity activity, String text) {
        View view = text(activity, text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    /**
     * The activity under test is built directly with this intent, so the route arrives as its
     * launch data.
     */
    static Intent open(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    @Test
    public void taskCentreListsTrainsAndExamsAndOpensATraining() throws Exception {
        StandIn.logIn("13800000002");
        Activity tasks = Robolectric.buildActivity(TaskActivity.class, open("bily://Train")).setup().get();
        waitFor(tasks, "入职培训");
        // Tabs are switched by tapping their labels, and the test returns to the training tab
        // before tapping a training.
        tap(tasks, "考试");
        waitFor(tasks, "沟通小测验");
        tap(tasks, "培训");
        tap(tasks, "入职培训");
        // The intent the tap started carries the tapped training's id in its trainId extra.
        Intent next = StandIn.nextActivity();
        assertEquals(TrainDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(701L, next.getLongExtra("trainId", -1));
    }

    @Test
    public void trainDetailListsItsCoursesBooksAndExamsAndOpensMembers() throws Exception {
        // A member who has not taken the training's exam (the exam tests take it as 13800000001).
        StandIn.logIn("13800000002");
        Activity detail = Robolectric.buildActivity(TrainDetailActivity.class,
                new Intent().putExtra("trainId", 701L)).setup().get();
        waitFor(detail, "入职培训");
        waitFor(detail, "高效沟通入门");
        waitFor(detail, "时间管理视频课");
        waitFor(detail, "非暴力沟通");
        // Its exam, not taken yet, opens the exam.
        RecyclerView contents = detail.findViewById(com.ximalaya.xmlyeducation.R.id.rv_target);
        // The exam row sits below the first rows, so the test waits for more than four items and
        // scrolls to the last one so that its row is bound and its texts are shown.
        StandIn.until(() -> contents.getAdapter().getItemCount() > 4);
        contents.scrollToPosition(contents.getAdapter().getItemCount() - 1);
        waitFor(detail, "沟通小测验");
        waitFor(detail, "未考试");
        tap(detail, "沟通小测验");
        Intent exam = StandIn.nextActivity();
        assertEquals(ExamDetailActivity.class.getName(), exam.getComponent().getClassName());
        assertEquals(801L, exam.getLongExtra("extra_long_exam_id", -1));
        // The more-members control opens the member page for the same training id.
        detail.findViewById(com.ximalaya.xmlyeducation.R.id.ivMoreMember).performClick();
        Intent next = StandIn.nextActivity();
        assertEquals(TrainMemberActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(701L, next.getLongExtra("trainId", -1));
    }

    @Test
    public void trainMembersAreListed() throws Exception {
        StandIn.logIn("13800000001");
        Activity members = Robolectric.buildActivity(TrainMemberActivity.class,
                open("bily://train_member").putExtra("trainId", 701L)).setup().get();
        waitFor(members, "张伟");
        waitFor(members, "李娜");
        // A null match means this third member appears in no shown TextView.
        assertTrue(text(members, "王强") == null);
    }

    @Test
    public void unsupportedTaskShowsItsNotice() throws Exception {
        Activity page = Robolectric.buildActivity(UnSupportedTaskActivity.class, open("bily://unsupport_task")).setup().get();
        waitFor(page, "学习任务");
        // More than one shown text, so the page shows something besides the text waited for.
        assertTrue(texts(page.getWindow().getDecorView(), new ArrayList<>()).size() > 1);
    }

    @Test
    public void backLeavesHistoryModeBeforeClosingTheTaskCentre() throws Exception {
        StandIn.logIn("13800000002");
        Activity tasks = Robolectric.buildActivity(TaskActivity.class, open("bily://Train")).setup().get();
        waitFor(tasks, "入职培训");
        tasks.findViewById(com.ximalaya.xmlyeducation.R.id.tvSwitch).performClick();
        waitFor(tasks, "历史任务");
        // The first back press leaves history mode and keeps the activity open; only the second
        // one finishes it.
        tasks.onBackPressed();
        waitFor(tasks, "学习任务");
        waitFor(tasks, "入职培训");
        assertTrue(!tasks.isFinishing());
        tasks.onBackPressed();
        assertTrue(tasks.isFinishing());
    }
}
