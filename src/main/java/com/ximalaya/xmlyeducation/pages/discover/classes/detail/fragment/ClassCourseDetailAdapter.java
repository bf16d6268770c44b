/*
 * Shows a class's courses with the base course row, except that each row's progress text shows the
 * lecturer and the lecturer intro instead.
 */
package com.ximalaya.xmlyeducation.pages.discover.classes.detail.fragment;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.ximalaya.xmlyeducation.bean.course.CourseBean;
import com.ximalaya.xmlyeducation.pages.train.detail.CourseAdapter;

public class ClassCourseDetailAdapter extends CourseAdapter {

    public ClassCourseDetailAdapter(Activity activity){
        super(activity);
    }

    @Override
    protected void bindCourse(@NonNull CourseViewHolder holder, @NonNull CourseBean item) {
        super.bindCourse(holder, item);
        // Runs after the base binding, so this text replaces what it set. Lecturer X with intro Y
        // shows "X | Y", and a null field prints as null through string concatenation.
        holder.progressText.setText(item.lecturer + " | " + item.lecturerIntro);
    }
}
