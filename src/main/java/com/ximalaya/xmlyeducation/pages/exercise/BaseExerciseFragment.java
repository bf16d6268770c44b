/*
 * Base for exercise fragments that gives subclasses the host activity as an ExerciseCountCallback,
 * so they can show or hide the question count in the toolbar.
 */
package com.ximalaya.xmlyeducation.pages.exercise;

import android.content.Context;

import com.ximalaya.xmlyeducation.app.BaseLoaderFragment;

public class BaseExerciseFragment extends BaseLoaderFragment {

    protected ExerciseCountCallback callback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // callback stays null when the host does not implement the interface, so subclasses must
        // check it before use.
        if (context instanceof ExerciseCountCallback) {
            callback = (ExerciseCountCallback) context;
        }
    }
}
