/*
 * Tests AnswerAdapter with no activity. Rows are created and bound by hand through
 * onCreateViewHolder and onBindViewHolder, with a bare FrameLayout as parent. A row's checked
 * state comes from isItemSelected, which these tests override to ask the problem's current answer.
 * So selecting on the answer object and binding a row again is enough to see it checked. Rows run
 * as the question, one row per option, then a key row only when a key is set; view types 0, 1 and
 * 2 mark these.
 */
package com.ximalaya.xmlyeducation.pages.exam.problem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.ximalaya.xmlyeducation.bean.exam.answer.choose.ChooseProblemAnswer;
import com.ximalaya.xmlyeducation.bean.exam.answer.choose.MultiChooseProblemAnswer;
import com.ximalaya.xmlyeducation.bean.exam.answer.choose.SingleChooseProblemAnswer;
import com.ximalaya.xmlyeducation.bean.exam.key.choose.MultiChooseProblemKey;
import com.ximalaya.xmlyeducation.bean.exam.problem.Problem;
import com.ximalaya.xmlyeducation.bean.exam.problem.choose.MultiChooseProblem;
import com.ximalaya.xmlyeducation.bean.exam.problem.choose.single.SingleChooseProblem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/** exam: the answer list of a problem, with the checks an exam page gives it. */
@RunWith(RobolectricTestRunner.class)
public class AnswerAdapterTest {

    /**
     * Parent for every holder created here. JUnit makes a new instance per test, so it is never
     * shared across tests.
     */
    private final FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

    /**
     * A fresh array on each call, so selections made in one test never reach another.
     */
    private static ChooseProblemAnswer.ChooseItem[] items() {
        return new ChooseProblemAnswer.ChooseItem[]{
                new ChooseProblemAnswer.ChooseItem("a", "A", "北京"),
                new ChooseProblemAnswer.ChooseItem("b", "B", "上海"),
                new ChooseProblemAnswer.ChooseItem("c", "C", "广州")};
    }

    /** The problem page: an option is checked while the current answer holds it. */
    private static AnswerAdapter selectedChecker() {
        // The cast assumes a choose answer, which every problem built in this class has.
        return new AnswerAdapter() {
            @Override
            public boolean isItemSelected(@NonNull ChooseProblemAnswer.ChooseItem item, @NonNull Problem problem) {
                return ((ChooseProblemAnswer) problem.getAnswer()).contains(item);
            }
        };
    }

    /**
     * Creates a new holder each time instead of reusing one, so the result reflects only the
     * answer's current state. The cast to AnswerHolder holds only for option rows, positions 1 to
     * 3 here.
     */
    private boolean checkedAt(AnswerAdapter adapter, int position) {
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return ((ProblemAdapter.AnswerHolder) holder).getAnswerItemView().isChecked();
    }

    @Test
    public void multipleChoiceRowsKeepEverySelectionAndReportTaps() {
        ChooseProblemAnswer.ChooseItem[] items = items();
        MultiChooseProblemAnswer answer = new MultiChooseProblemAnswer(items);
        // Because a key is given, the adapter adds one row after the options.
        MultiChooseProblemKey key = new MultiChooseProblemKey(7L, false,
                new ChooseProblemAnswer.ChooseItem[]{items[0], items[1]}, new ChooseProblemAnswer.ChooseItem[]{items[0]}, "两个都对");
        AnswerAdapter adapter = selectedChecker();
        adapter.setProblem(new MultiChooseProblem(7L, "多选题", "哪些是城市?", 5f, answer, key));
        List<Integer> taps = new ArrayList<>();
        adapter.setItemBinder((holder, item, index) -> {
            taps.add(index);
            return Unit.INSTANCE;
        });

        // question, three options, key
        assertEquals(5, adapter.getItemCount());
        assertEquals(0, adapter.getItemViewType(0));
        assertEquals(1, adapter.getItemViewType(3));
        assertEquals(2, adapter.getItemViewType(4));

        // Option index i sits at adapter position i + 1 behind the question row, so picking 0 and
        // 2 checks rows 1 and 3 and leaves row 2 unchecked.
        answer.selectItem(0);
        answer.selectItem(2);
        assertTrue(checkedAt(adapter, 1));
        assertFalse(checkedAt(adapter, 2));
        assertTrue(checkedAt(adapter, 3));

        // The binder runs on a click, not on a bind: the binds of rows 1 to 3 above left taps
        // empty, or its first entry would be 0. Clicking row 2 reports option index 1, not the
        // adapter position.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(parent, 1);
        adapter.onBindViewHolder(row, 2);
        row.itemView.performClick();
        assertEquals(1, (int) taps.get(0));
    }

    @Test
    public void singleChoiceKeepsOnlyTheLastPick() {
        // With a single choice, picking 1 after 0 replaces the pick, so row 1 is unchecked and row
        // 2 is checked.
        SingleChooseProblemAnswer answer = new SingleChooseProblemAnswer(items());
        AnswerAdapter adapter = selectedChecker();
        // A null key means no key row.
        adapter.setProblem(new SingleChooseProblem(8L, "单选题", "首都是?", 5f, answer, null));

        answer.selectItem(0);
        answer.selectItem(1);

        // no key yet: question and three options
        assertEquals(4, adapter.getItemCount());
        assertFalse(checkedAt(adapter, 1));
        assertTrue(checkedAt(adapter, 2));
    }
}
