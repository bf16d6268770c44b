/*
 * Drives ExerciseActivity for exercise 802 by shown text: start, answer, submit through a
 * confirmation dialog, then the verdict. Everything happens in one activity, whose inner pages
 * change; the view pager's current item tells which question is showing. The lists helper returns
 * a boolean, so the failed try can also assert that a question is absent from the wrong-answer
 * list.
 */
package com.ximalaya.xmlyeducation.pages.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ximalaya.xmlyeducation.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/** exercise: the detail, its questions one by one, submit, and the verdict (with the wrongly answered questions). */
@RunWith(RobolectricTestRunner.class)
public class ExerciseJobTest {
    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    @Test
    public void answerEveryQuestionSubmitAndPass() throws Exception {
        StandIn.logIn("13800000001");
        Activity page = Robolectric.buildActivity(ExerciseActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("bily://exercise"))
                        .putExtra("userExamId", "802").putExtra("title", "课后练习")).setup().get();
        View root = page.getWindow().getDecorView();
        StandIn.shows(root, "管理基础考试");
        StandIn.tap(root, "开始练习");
        StandIn.tap(root, "可衡量");
        StandIn.tap(root, "下一题");
        StandIn.tap(root, "正确");
        StandIn.tap(root, "提交");
        // The second 提交 is the dialog's own button. Searching the dialog's decor view keeps the
        // page's submit button from being tapped again.
        StandIn.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "提交");
        StandIn.shows(root, "恭喜你，全部答对了");
        // Done shows each question's analysis with its right option(s) spelled out.
        StandIn.tap(root, "完成");
        StandIn.shows(root, "正确答案：可衡量");
        StandIn.shows(root, "正确答案：正确");
    }

    @Test
    public void aFailedTryListsOnlyTheWronglyAnsweredQuestion() throws Exception {
        StandIn.logIn("13800000001");
        Activity page = Robolectric.buildActivity(ExerciseActivity.class,
                new Intent().putExtra("userExamId", "802").putExtra("title", "课后练习")).setup().get();
        View root = page.getWindow().getDecorView();
        StandIn.tap(root, "开始练习");
        // 模糊 is a wrong pick for the first question, while the true/false question gets its key,
        // so only the first should be listed.
        StandIn.tap(root, "模糊");
        StandIn.tap(root, "下一题");
        StandIn.tap(root, "正确");
        StandIn.tap(root, "提交");
        StandIn.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "提交");
        StandIn.shows(root, "很遗憾，有题目答错了");
        // The trailing "  (" with false matches the question title as it starts in the
        // wrong-answer list.
        StandIn.shows(root, "好的目标应当？  (", false);
        // The true/false question was answered with its key (正确): it is not among the wrong ones.
        assertFalse(lists(root, "反馈越及时越好。 "));
    }

    /** Whether a shown text under view starts with the given one. */
    private static boolean lists(View view, String text) {
        // Only shown TextViews whose text starts with the given text count, so hidden copies are
        // ignored. The walk is depth first, returns at the first hit, and gives false for an empty
        // group.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().startsWith(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (lists(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void nextNeedsAnAnswerFirst() throws Exception {
        StandIn.logIn("13800000001");
        Activity page = Robolectric.buildActivity(ExerciseActivity.class,
                new Intent().putExtra("userExamId", "802").putExtra("title", "课后练习")).setup().get();
        View root = page.getWindow().getDecorView();
        StandIn.tap(root, "开始练习");
        StandIn.shows(root, "好的目标应当？");
        // Next without an answer must leave the pager at 0; after a pick the same tap moves it to
        // 1.
        StandIn.tap(root, "下一题");
        assertEquals(0, ((ViewPager) page.findViewById(com.ximalaya.xmlyeducation.R.id.viewpager)).getCurrentItem());
        StandIn.tap(root, "可衡量");
        StandIn.tap(root, "下一题");
        assertEquals(1, ((ViewPager) page.findViewById(com.ximalaya.xmlyeducation.R.id.viewpager)).getCurrentItem());
    }
}
