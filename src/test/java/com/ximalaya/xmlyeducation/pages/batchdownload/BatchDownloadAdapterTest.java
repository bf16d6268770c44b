/*
 * Builds a BatchDownloadAdapter over two lessons, puts it in a RecyclerView inside a Robolectric
 * activity, and drives it by clicking the rows once they are laid out. Select mode is switched on
 * before any tap. The list is measured and laid out so that row views exist to click.
 */
package com.ximalaya.xmlyeducation.pages.batchdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ximalaya.xmlyeducation.bean.lessson.LessonBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** In select mode a tap toggles the row's lesson; leaving select mode drops the selection. */
@RunWith(RobolectricTestRunner.class)
public class BatchDownloadAdapterTest {

    @Test
    public void tapsToggleTheRowAndLeavingSelectModeClearsTheSelection() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LessonBean first = new LessonBean();
        first.lessonId = 1;
        first.title = "第一课";
        LessonBean second = new LessonBean();
        second.lessonId = 2;
        second.title = "第二课";
        BatchDownloadAdapter adapter = new BatchDownloadAdapter(activity, 1);
        adapter.setItems(Arrays.asList(first, second));
        adapter.setSelectMode(true);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        // The exact 720 by 1280 measure and layout give both rows child views; without them
        // getChildAt has no children to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);

        // Row 1 is tapped, then row 0, then row 1 again, so the second lesson is selected and then
        // deselected. That leaves only the first lesson selected.
        list.getChildAt(1).performClick();
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        assertEquals(Arrays.asList(first), adapter.getSelectedItems());

        adapter.setSelectMode(false);
        assertTrue(adapter.getSelectedItems().isEmpty());
    }
}
