/*
 * Adds a count display to the exercise toolbar. Both methods look up the count view in the custom
 * layout on each call and do nothing if that layout has no such view.
 */
package com.ximalaya.xmlyeducation.pages.exercise;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.widgets.ToolbarHelper;

public class ExerciseToolbar extends ToolbarHelper {

    public ExerciseToolbar(Toolbar toolBar, AppCompatActivity activity, int toolbarResId) {
        super(toolBar, activity, toolbarResId);
    }

    public void showCount(int count) {
        TextView countView = (TextView) customView.findViewById(R.id.count);
        if (countView != null) {
            // The count is filled into the text_count_exercise format string through the
            // application, and the view is made visible again because hideCount sets it to GONE.
            countView.setText(String.format(MainApplication.getInstance().getString(R.string.text_count_exercise), count));
            countView.setVisibility(View.VISIBLE);
        }
    }

    public void hideCount() {
        TextView countView = (TextView) customView.findViewById(R.id.count);
        if (countView != null) {
            countView.setVisibility(View.GONE);
        }
    }

}
