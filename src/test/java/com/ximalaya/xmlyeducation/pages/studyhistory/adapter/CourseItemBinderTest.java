/*
 * Builds one course record row in a live activity and checks the label the binder writes into the
 * holder's bottom text view for three progress values.
 */
package com.ximalaya.xmlyeducation.pages.studyhistory.adapter;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.ximalaya.xmlyeducation.bean.record.CourseRecordEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The course record row names its progress: done from 99.5%, not started below 0.5%. */
@RunWith(RobolectricTestRunner.class)
public class CourseItemBinderTest {

    @Test
    public void progressIsRoundedToAWholePercentBeforeItIsNamed() {
        // setup() takes the activity through its create, start and resume steps, so the binder
        // gets a running activity as its context.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CourseItemBinder binder = new CourseItemBinder(activity);
        // One holder serves all three binds, so each assertion also checks that a later bind
        // overwrites the label an earlier one left.
        CourseHolder holder = binder.createHolder(LayoutInflater.from(activity), new FrameLayout(activity));

        assertEquals("已学完", bind(binder, holder, 99.6));
        assertEquals("未学习", bind(binder, holder, 0.4));
        // 37.5 becomes 38, not 37, so a value exactly halfway rounds up before the percentage is
        // written.
        assertEquals("已学习 38%", bind(binder, holder, 37.5));
    }

    /**
     * Only the id, title and progress are set on the record, and the text of the bottom view is
     * returned.
     */
    private static String bind(CourseItemBinder binder, CourseHolder holder, double progress) {
        CourseRecordEntity record = new CourseRecordEntity();
        record.courseId = 7;
        record.title = "课程";
        record.progress = progress;
        binder.bindCourse(holder, record);
        return holder.bottom.getText().toString();
    }
}
