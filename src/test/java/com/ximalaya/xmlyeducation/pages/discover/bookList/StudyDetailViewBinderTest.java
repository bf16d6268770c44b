/*
 * Tests StudyDetailViewBinder without any server. The test builds a binder whose listener counts
 * taps and creates a holder inside a FrameLayout parent. It then binds the same bean twice, with
 * subRel false and then true, checking the button text, the icon's visibility and the title.
 * Finally it clicks the button and checks the count.
 */
package com.ximalaya.xmlyeducation.pages.discover.bookList;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.ximalaya.xmlyeducation.bean.studyList.StudyDetailBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The study list header: its subscribe button tells subscribed from not, and a tap asks to (un)subscribe. */
@RunWith(RobolectricTestRunner.class)
public class StudyDetailViewBinderTest {

    @Test
    public void subscribeButtonFollowsTheListStateAndReportsTaps() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array, so the anonymous listener can change the count it shares with the
        // test.
        final int[] taps = {0};
        StudyDetailViewBinder binder = new StudyDetailViewBinder(activity, new SubscribeClickListener() {
            @Override
            public void onSubscribeClick() {
                taps[0]++;
            }
        });
        StudyDetailViewBinder.StudyDetailViewHolder holder =
                binder.createViewHolder(LayoutInflater.from(activity), new FrameLayout(activity));
        StudyDetailBean study = new StudyDetailBean();
        study.title = "管理入门";

        // subRel is not set yet here, and the binder treats that as not subscribed.
        binder.bindStudyDetail(holder, study);
        assertEquals("一键订阅", holder.operation.getText().toString());
        assertEquals(View.VISIBLE, holder.subIcon.getVisibility());

        // The same holder is bound again, so this also checks that binding resets the icon's
        // visibility.
        study.subRel = true;
        binder.bindStudyDetail(holder, study);
        assertEquals("已订阅", holder.operation.getText().toString());
        assertEquals(View.GONE, holder.subIcon.getVisibility());
        assertEquals("管理入门", holder.name.getText().toString());

        holder.subscribeButton.performClick();
        // Exactly one tap reaches the listener. The test does not check which state the tap asks
        // for.
        assertEquals(1, taps[0]);
    }
}
