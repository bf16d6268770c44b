/*
 * Drives the SwipeToLoadLayout from R.layout.fragment_data_list with synthetic touch drags and
 * counts its refresh and load-more callbacks. setUp lays the screen out at 720 × 1280 so drags
 * have real geometry, then registers listeners that count calls. Downward drags should refresh and
 * upward drags should load more, each only once while it is already running and never when it is
 * disabled.
 */
package com.ximalaya.xmlyeducation.widgets.swipetoloadlayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.ximalaya.xmlyeducation.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Pull-to-refresh and load-more of the list layout the course screens use. */
@RunWith(RobolectricTestRunner.class)
public class SwipeToLoadLayoutTest {

    private SwipeToLoadLayout layout;
    private int refreshes;
    private int loads;

    @Before
    public void setUp() {
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.fragment_data_list, null);
        layout = root.findViewById(R.id.swipeToLoadLayout);
        // Measuring and laying out the root first gives the layout its size and children's
        // positions, which the drag handling measures against.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        layout.setOnRefreshListener(new SwipeRefreshListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }
        });
        layout.setOnLoadMoreListener(new SwipeLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loads++;
            }
        });
    }

    /**
     * A DOWN is followed by ten evenly spaced MOVEs 10 ms apart and an UP at 120 ms, all at x 360.
     * For example, 100 to 700 moves 60 px per step.
     */
    private void drag(float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 360, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            float y = fromY + (toY - fromY) * i / 10;
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 360, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 360, toY, 0));
    }

    @Test
    public void pullingDownPastTheHeaderRefreshesOnceUntilFinished() {
        drag(100, 700);
        assertEquals(1, refreshes);
        assertTrue(layout.isRefreshing());

        // A second pull while refreshing, and setRefreshing(true) on a refresh already running,
        // must not call the listener again.
        drag(100, 700);
        layout.setRefreshing(true);
        assertEquals(1, refreshes);

        layout.setRefreshing(false);
        assertFalse(layout.isRefreshing());
    }

    @Test
    public void shortOrDisabledPullsDoNothing() {
        // A 50 px pull is too short to start a refresh.
        drag(100, 150);
        assertEquals(0, refreshes);

        layout.setRefreshEnabled(false);
        drag(100, 700);
        // Once refresh is disabled, neither a long pull nor setRefreshing(true) calls onRefresh.
        layout.setRefreshing(true);
        assertEquals(0, refreshes);
    }

    @Test
    public void aPullUpDraggedBackDownPastItsStartStartsNoDisabledRefresh() {
        layout.setRefreshEnabled(false);
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 360, 900, 0));
        // From 900 the finger first moves up to 850 and 800 (the load-more direction), then down
        // past its start to 1600. With refresh disabled, neither listener may fire.
        float[] path = {850, 800, 1000, 1300, 1600};
        for (int i = 0; i < path.length; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10 + 10, MotionEvent.ACTION_MOVE, 360, path[i], 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 360, 1600, 0));
        assertEquals(0, refreshes);
        assertEquals(0, loads);
    }

    @Test
    public void pullingUpAtTheEndLoadsMoreUnlessDisabled() {
        // Dragging from 900 up to 300 at the list's end loads more once and leaves the layout
        // loading.
        drag(900, 300);
        assertEquals(1, loads);
        assertTrue(layout.isLoadingMore());
        // Loading is ended before load-more is disabled, so the second drag tests only the
        // disabled state.
        layout.setLoadingMore(false);

        layout.setLoadMoreEnabled(false);
        drag(900, 300);
        assertEquals(1, loads);
        assertEquals(0, refreshes);
    }
}
