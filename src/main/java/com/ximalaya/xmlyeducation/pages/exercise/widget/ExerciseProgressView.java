package com.ximalaya.xmlyeducation.pages.exercise.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Bar over the exercise pages: one step per question, full once the answers are judged.
 */
public class ExerciseProgressView extends ProgressBar {

    public ExerciseProgressView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public void complete() {
        setProgress(getMax());
    }
}
