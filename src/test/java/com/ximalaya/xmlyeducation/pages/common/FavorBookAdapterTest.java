/*
 * Registers a FavorBookAdapter as the binder for BookBean in a MultiTypeAdapter and lays out two
 * books in a RecyclerView. It then checks that a row click and a row long click each reach the
 * listeners set on the binder. Each listener records the row position into its own list, and the
 * lists are compared after both gestures.
 */
package com.ximalaya.xmlyeducation.pages.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ximalaya.xmlyeducation.bean.book.BookBean;
import com.ximalaya.xmlyeducation.pages.common.adapter.OnItemClickListener;
import com.ximalaya.xmlyeducation.pages.common.adapter.OnItemLongClickListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

/** Rows of the favor list report taps and long presses with their position. */
@RunWith(RobolectricTestRunner.class)
public class FavorBookAdapterTest {

    @Test
    public void tapsAndLongPressesReachTheListenersWithTheRowPosition() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // FavorBookAdapter is used here as a MultiType item binder, not as the RecyclerView's
        // adapter; the MultiTypeAdapter hands BookBean rows to it once it is registered.
        FavorBookAdapter binder = new FavorBookAdapter(activity);
        final List<Integer> clicks = new ArrayList<>();
        final List<Integer> longPresses = new ArrayList<>();
        binder.setClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                clicks.add(position);
            }
        });
        binder.setLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, int position) {
                longPresses.add(position);
                // performLongClick is asserted true below. It is true only if something reports
                // the press as consumed, and this listener reports true.
                return true;
            }
        });
        BookBean first = new BookBean();
        first.title = "书一";
        BookBean second = new BookBean();
        second.title = "书二";
        MultiTypeAdapter adapter = new MultiTypeAdapter(Arrays.asList(first, second));
        adapter.register(BookBean.class, binder);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);

        // Row 1 gets a plain click and row 0 a long press. The lists should then hold just [1] and
        // [0], which shows the two gestures are not crossed.
        list.getChildAt(1).performClick();
        assertTrue(list.getChildAt(0).performLongClick());

        assertEquals(Arrays.asList(1), clicks);
        assertEquals(Arrays.asList(0), longPresses);
    }
}
