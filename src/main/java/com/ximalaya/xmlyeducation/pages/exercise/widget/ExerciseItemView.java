/*
 * Builds the view for one exercise question and tracks which option keys the user has picked.
 * createView inflates the card and fills it with the question number (built from icon-font digit
 * strings), the type label, the question text and one row per option. When an answer text is
 * present, it also shows that. Each option row goes through bindAnswerOption, which styles it.
 * While the question is still answerable, bindAnswerOption also installs a click handler that
 * updates the selectedKeys set, rebinds rows and reports the set to the OnAnswerChangedListener.
 */
package com.ximalaya.xmlyeducation.pages.exercise.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.bean.exercise.AnswerItem;
import com.ximalaya.xmlyeducation.bean.exercise.ExerciseItem;
import com.ximalaya.xmlyeducation.widgets.IconTextView;

import java.util.HashSet;

public class ExerciseItemView {

    private Context context;
    private ExerciseItem item;
    private int index;
    private ExerciseItemView.OnAnswerChangedListener answerListener;
    /**
     * Selection state owned by this instance; after a click, single-choice types keep at most one
     * key here, while type 2 keeps any number.
     */
    private HashSet<String> selectedKeys = new HashSet<>();

    public ExerciseItemView(Context context, ExerciseItem item, int index, OnAnswerChangedListener listener, HashSet<String> answers) {
        this.context = context;
        this.item = item;
        // Stored one-based so position 0 is labelled 1.
        this.index = index + 1;
        this.answerListener = listener;
        // The given answers are copied into this instance's own set, so clicks don't alter the
        // caller's set; null starts empty.
        if (null != answers) {
            this.selectedKeys.addAll(answers);
        }
    }

    public View createView(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_exercise_item, parent, false);

        IconTextView indexView = view.findViewById(R.id.index);
        TextView typeView = view.findViewById(R.id.type);
        TextView questionView = view.findViewById(R.id.question);
        LinearLayout answersView = view.findViewById(R.id.answers);
        ViewStub stub = view.findViewById(R.id.stub_answer);
        ScrollView containerView = view.findViewById(R.id.container);

        ViewCompat.setElevation(containerView, 4.0F);

        // The index is built digit by digit from icon-font strings
        String indexText = "";
        // Takes the lowest digit each pass and prepends its string, e.g. 12 gives icon_number_2,
        // then icon_number_1 in front of it. The do-while yields at least one digit, and the loop
        // divides the index field itself down to 0.
        do {
            int id = index % 10;
            index = index / 10;
            String resId = "icon_number_" + id;
            indexText = getStringByName(context, resId) + indexText;
        } while (index > 0);
        indexView.setText(indexText);

        int stringId = -1;
        // Types 1, 2 and 3 map to the radio, multi and judge labels; any other type leaves the
        // type text as inflated.
        switch (item.type) {
            case 1:
                stringId = R.string.text_exercise_radio;
                break;
            case 2:
                stringId = R.string.text_exercise_multi;
                break;
            case 3:
                stringId = R.string.text_exercise_judge;
                break;
        }
        if (stringId != -1) {
            typeView.setText(stringId);
        }
        questionView.setText(item.title);


        for (AnswerItem answer : item.options) {
            View answerView = LayoutInflater.from(context).inflate(R.layout.layout_answer_item, answersView, false);
            bindAnswerOption(answer, answerView);
            answersView.addView(answerView);
        }

        // The answer section is a ViewStub, inflated only when viewAnswer has text.
        if (!TextUtils.isEmpty(item.viewAnswer)) {
            View answerView = stub.inflate();
            TextView answerTextView = answerView.findViewById(R.id.answer);
            answerTextView.setText(item.viewAnswer);
        }
        return view;
    }

    private void bindAnswerOption(final AnswerItem answer, View view) {
        // Type 2 gets rectangle icons; every other type gets the round ones.
        int iconId = item.type == 2 ? R.string.icon_rectangle_selected : R.string.icon_selected;
        int iconUnselectId = item.type == 2 ? R.string.icon_rectangle_unselected : R.string.icon_unselected;
        // A result of 0 or below means the question is still open; otherwise rows are styled but
        // get no click handler.
        boolean clickable = item.result <= 0;
        // A row counts as selected if the user picked it or the item's answer string contains its
        // key, e.g. an answer "A,C" marks both A and C.
        boolean selected = selectedKeys.contains(answer.key) || (!TextUtils.isEmpty(item.answer) && item.answer.contains(answer.key));

        IconTextView iconView = view.findViewById(R.id.icon);
        TextView answerView = view.findViewById(R.id.answer);

        iconView.setText(selected ? iconId : iconUnselectId);
        // The highlight colour is used only while a row is selected and still clickable; rows of
        // answered questions all show grey.
        iconView.setTextColor(context.getResources().getColor(selected && clickable ? R.color.main_c1 : R.color.color_cccccc));
        answerView.setText(answer.value);
        // The tag lets the click handler find and rebind sibling rows from their views alone.
        view.setTag(answer);

        if (!clickable) {
            return;
        }

        view.setClickable(true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnswerItem item = (AnswerItem) v.getTag();

                if (selectedKeys.contains(item.key)) {
                    selectedKeys.remove(item.key);
                } else {
                    // For single-choice types the previous pick is cleared before adding; tapping
                    // an already selected option removes it in every type, leaving it unchosen.
                    if (ExerciseItemView.this.item.type != 2) {
                        selectedKeys.clear();
                    }
                    selectedKeys.add(item.key);
                }

                // A single-choice click can deselect a sibling, so every tagged row in the parent
                // is rebound; a multi-choice click only changes the tapped row.
                if (ExerciseItemView.this.item.type != 2) {
                    ViewGroup viewGroup = (ViewGroup) v.getParent();
                    for (int i = 0, count = viewGroup.getChildCount(); i < count; i++) {
                        View childView = viewGroup.getChildAt(i);
                        Object tag = childView.getTag();
                        if (null != tag && tag instanceof AnswerItem) {
                            bindAnswerOption((AnswerItem) tag, childView);
                        }
                    }
                }

                bindAnswerOption(answer, v);
                if (null != answerListener) {
                    // The listener receives this instance's own set rather than a copy, so it
                    // reflects later clicks too.
                    answerListener.onAnswerChanged(ExerciseItemView.this.item.questionId, selectedKeys);
                }
            }
        });
    }

    /**
     * Looks up a string resource by name at run time in the app's own package.
     */
    private static String getStringByName(Context context, String name){
        String packageName = context.getPackageName();
        int id = context.getResources().getIdentifier(name, "string", packageName);
        if(id != -1){
            return context.getString(id);
        }
        return null;
    }

    public interface OnAnswerChangedListener {

        void onAnswerChanged(long id, HashSet<String> selectedKeys);
    }
}
