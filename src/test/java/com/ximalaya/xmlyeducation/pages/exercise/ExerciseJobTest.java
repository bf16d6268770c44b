package com.ximalaya.xmlyeducation.pages.exercise;

import static org.junit.Assert.assertEquals;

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

import java.util.ArrayList;
import java.util.List;

/** exercise: the detail, its questions one by one, submit, and the verdict. */
@RunWith(RobolectricTestRunner.class)
public class ExerciseJobTest {
    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    private static List<TextView> texts(View view, List<TextView> into) {
        if (view instanceof TextView && view.isShown()) into.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }

    private static TextView text(View root, String text) {
        for (TextView view : texts(root, new ArrayList<>())) {
            if (view.getText().toString().equals(text)) return view;
        }
        return null;
    }

    private static void shows(View root, String text) throws Exception {
        try {
            StandIn.until(() -> text(root, text) != null);
        } catch (AssertionError e) {
            List<String> shown = new ArrayList<>();
            for (TextView view : texts(root, new ArrayList<>())) shown.add(view.getText().toString());
            throw new AssertionError(text + " not among " + shown);
        }
    }

    private static void tap(View root, String text) throws Exception {
        shows(root, text);
        View view = text(root, text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        StandIn.until(() -> true);
    }

    @Test
    public void answerEveryQuestionSubmitAndPass() throws Exception {
        StandIn.logIn("13800000001");
        Activity page = Robolectric.buildActivity(ExerciseActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("bily://exercise"))
                        .putExtra("userExamId", "802").putExtra("title", "课后练习")).setup().get();
        View root = page.getWindow().getDecorView();
        shows(root, "管理基础考试");
        tap(root, "开始练习");
        tap(root, "可衡量");
        tap(root, "下一题");
        tap(root, "正确");
        tap(root, "提交");
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "提交");
        shows(root, "恭喜你，全部答对了");
    }

    @Test
    public void nextNeedsAnAnswerFirst() throws Exception {
        StandIn.logIn("13800000001");
        Activity page = Robolectric.buildActivity(ExerciseActivity.class,
                new Intent().putExtra("userExamId", "802").putExtra("title", "课后练习")).setup().get();
        View root = page.getWindow().getDecorView();
        tap(root, "开始练习");
        shows(root, "好的目标应当？");
        tap(root, "下一题");
        assertEquals(0, ((ViewPager) page.findViewById(com.ximalaya.xmlyeducation.R.id.viewpager)).getCurrentItem());
        tap(root, "可衡量");
        tap(root, "下一题");
        assertEquals(1, ((ViewPager) page.findViewById(com.ximalaya.xmlyeducation.R.id.viewpager)).getCurrentItem());
    }
}
