/*
 * Drives the exam screens end to end under Robolectric. Each activity is built from the Intent
 * that the previous one launched, so a test moves forward only by reading StandIn.nextActivity and
 * asserting its target class. The text helpers wait for, or tap, views found by their shown text
 * anywhere in an activity's decor view. confirm clicks the positive button of the newest dialog
 * once it is showing. One test skips the screens and parses exam JSON directly, to check that a
 * question of an unknown type is dropped.
 */
package com.ximalaya.xmlyeducation.pages.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.ximalaya.xmlyeducation.StandIn;
import com.ximalaya.xmlyeducation.bean.exam.Exam;
import com.ximalaya.xmlyeducation.pages.exam.detail.ExamDetailActivity;
import com.ximalaya.xmlyeducation.pages.exam.problem.ExamAnswerActivity;
import com.ximalaya.xmlyeducation.pages.exam.problem.ExamProblemActivity;
import com.ximalaya.xmlyeducation.pages.exam.result.ExamResultActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/** exam: detail, start, answer page by page, submit, score, review the answers. */
@RunWith(RobolectricTestRunner.class)
public class ExamJobTest {
    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    /**
     * The search starts at the decor view, so text in any part of the window counts, dialogs
     * excepted, since they have their own windows.
     */
    private static void waitFor(Activity activity, String text) throws Exception {
        StandIn.shows(activity.getWindow().getDecorView(), text, false);
    }

    private static void tap(Activity activity, String text) throws Exception {
        StandIn.tap(activity.getWindow().getDecorView(), text, false);
    }

    /**
     * The dialog appears only after the tap's work runs, so this waits until it exists and is
     * showing. The cast assumes a support AlertDialog; any other dialog type would throw
     * ClassCastException.
     */
    private static void confirm() throws Exception {
        StandIn.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void takeAnExamSubmitItSeeTheScoreAndReviewTheAnswers() throws Exception {
        StandIn.logIn("13800000001");
        // The exam id goes in as a long extra; the title below can only appear after the detail
        // page has loaded that exam.
        Activity detail = Robolectric.buildActivity(ExamDetailActivity.class,
                new Intent().putExtra("extra_long_exam_id", 801L)).setup().get();
        waitFor(detail, "沟通小测验");
        // Waiting for the title first makes sure the start button belongs to a loaded exam.
        tap(detail, "开始考试");
        confirm();
        // The problem page is opened only after the start dialog is confirmed; before that there
        // is no next activity to read.
        Intent next = StandIn.nextActivity();
        assertEquals(ExamProblemActivity.class.getName(), next.getComponent().getClassName());

        Activity problems = Robolectric.buildActivity(ExamProblemActivity.class, next).setup().get();
        // Three questions: one pick, then two picks on the second before moving on, then the
        // true/false choice on the third.
        tap(problems, "理解对方");
        tap(problems, "下一题");
        tap(problems, "先说结论");
        tap(problems, "分点说明");
        tap(problems, "下一题");
        tap(problems, "错误");
        tap(problems, "交卷");
        // Handing in also needs confirmation; the problem page then finishes, so going back cannot
        // return to the answered paper.
        confirm();
        next = StandIn.nextActivity();
        assertEquals(ExamResultActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(problems.isFinishing());

        Activity result = Robolectric.buildActivity(ExamResultActivity.class, next).setup().get();
        // A score of 100 means every pick above matched its key.
        waitFor(result, "100");
        result.findViewById(com.ximalaya.xmlyeducation.R.id.textViewCheckDetail).performClick();
        next = StandIn.nextActivity();
        assertEquals(ExamAnswerActivity.class.getName(), next.getComponent().getClassName());

        Activity answers = Robolectric.buildActivity(ExamAnswerActivity.class, next).setup().get();
        waitFor(answers, "倾听时最重要的是");
        RecyclerView rows = answers.findViewById(com.ximalaya.xmlyeducation.R.id.recyclerView);
        // Only bound rows exist as views, so the list is scrolled to its last row before waiting
        // for that row's text.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        waitFor(answers, "倾听是为了理解");
    }

    @Test
    public void aQuestionOfAnUnknownTypeIsLeftOutOfTheExam() {
        // blockingGet waits for the parsed Exam. Of the two questions, the one of type 9 is
        // dropped and the type 3 one is kept, so there is one problem, with id 2.
        Exam exam = Exam.Companion.createExamFromJson("{\"ret\":0,\"data\":{\"examId\":1,\"examName\":\"测验\","
                + "\"questions\":[{\"questionId\":1,\"type\":9},{\"questionId\":2,\"type\":3,\"title\":\"对吗\"}]}}").blockingGet();
        assertEquals(1, exam.getProblems().length);
        assertEquals(2, exam.getProblems()[0].getId());
    }

    @Test
    public void leavingMidExamHandsThePaperInAndShowsAFail() throws Exception {
        StandIn.logIn("13800000003");
        // Opens the problem page directly with exam 802 and answers only the first question.
        Activity problems = Robolectric.buildActivity(ExamProblemActivity.class,
                new Intent().putExtra("extra_long_exam_id", 802L)).setup().get();
        tap(problems, "可衡量");
        // Back mid-exam asks for confirmation; the negative button is the one that hands the paper
        // in and opens the result page.
        problems.onBackPressed();
        StandIn.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Intent next = StandIn.nextActivity();
        assertEquals(ExamResultActivity.class.getName(), next.getComponent().getClassName());

        Activity result = Robolectric.buildActivity(ExamResultActivity.class, next).setup().get();
        // The partly answered paper must score 50.
        waitFor(result, "50");
    }
}
