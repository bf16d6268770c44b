/*
 * Builds a FlowLayout 340 px wide of fixed-size chips, measures and lays it out, then reads the
 * lines it formed and the chips' sizes and positions. Each chip is 100 px wide plus a 10 px right
 * margin, so three fit on a line (330 px) and a fourth would need 440. setLine caps the line
 * count, and chips beyond the cap are not laid out.
 */
package com.ximalaya.xmlyeducation.widgets;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The category chips wrap to new lines, and setLine caps how many lines are shown. */
@RunWith(RobolectricTestRunner.class)
public class FlowLayoutTest {

    private FlowLayout layoutOf(int chips, int maxLines) {
        FlowLayout layout = new FlowLayout(RuntimeEnvironment.getApplication());
        // A maxLines of 0 leaves setLine uncalled, so the layout's own default applies.
        if (maxLines > 0) {
            layout.setLine(maxLines);
        }
        for (int i = 0; i < chips; i++) {
            View chip = new View(layout.getContext());
            FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(100, 40);
            lp.rightMargin = 10;
            layout.addView(chip, lp);
        }
        // The width is exact and the height unspecified, so the measured height is the sum of the
        // lines the layout keeps.
        layout.measure(View.MeasureSpec.makeMeasureSpec(340, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layout.layout(0, 0, 340, layout.getMeasuredHeight());
        return layout;
    }

    @Test
    public void chipsThatDoNotFitStartANewLine() {
        FlowLayout layout = layoutOf(7, 0);
        // Seven chips at three per line give lines of 3, 3 and 1, and a height of 3 × 40 = 120.
        assertEquals(3, layout.getLines().size());
        assertEquals(3, layout.getLines().get(0).getViews().size());
        assertEquals(1, layout.getLines().get(2).getViews().size());
        assertEquals(120, layout.getMeasuredHeight());
        // Child 3 is the first chip on the second line, so its top equals one line's height of 40.
        assertEquals(40, layout.getChildAt(3).getTop());
    }

    @Test
    public void linesBeyondTheLimitAreLeftOut() {
        FlowLayout layout = layoutOf(7, 2);
        // With the cap at 2, only two lines of 40 px are kept, so the height is 80.
        assertEquals(2, layout.getLines().size());
        assertEquals(80, layout.getMeasuredHeight());
        // Child 6 would open a third line, so it is left out with a width of 0.
        assertEquals(0, layout.getChildAt(6).getWidth());
    }
}
