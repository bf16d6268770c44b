/*
 * Computes the padding around each item in a grid RecyclerView: a bottom gap under every item and
 * left and right gaps chosen by the item's column. The three spacings are given in dp and
 * converted to pixels once, in the constructor. The hosting Context picks whether columns are
 * counted in threes or twos.
 */
package com.ximalaya.xmlyeducation.pages.studyclass.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ximalaya.xmlyeducation.pages.studyclass.activity.MoreClassActivity;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int startSpacing;
    private int endSpacing;
    private int bottomSpacing;
    private Context context;

    public GridSpacingDecoration(Context context, int startSpacing, int endSpacing, int bottomSpacing) {
        this.context = context;
        // Values are converted once here, so the fields hold pixels and getItemOffsets can use
        // them directly.
        this.startSpacing = dpToPx(context, startSpacing);
        this.endSpacing = dpToPx(context, endSpacing);
        this.bottomSpacing = dpToPx(context, bottomSpacing);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // three columns in MoreClassActivity, two everywhere else
        if (context instanceof MoreClassActivity) {
            // Column comes from the layout position, e.g. position 7 gives 7 % 3 = 1, the middle
            // column, which gets endSpacing on both sides; outer columns get startSpacing on their
            // outer edge.
            if (parent.getChildLayoutPosition(view) % 3 == 0) {
                outRect.set(startSpacing, 0, endSpacing, bottomSpacing);
            } else if (parent.getChildLayoutPosition(view) % 3 == 1) {
                outRect.set(endSpacing, 0, endSpacing, bottomSpacing);
            } else {
                outRect.set(endSpacing, 0, startSpacing, bottomSpacing);
            }
        } else {
            // In the two-column case, position 5 gives 5 % 2 = 1, the right column: endSpacing on
            // the left, startSpacing on the right edge.
            if (parent.getChildLayoutPosition(view) % 2 == 0) {
                outRect.set(startSpacing, 0, endSpacing, bottomSpacing);
            } else {
                outRect.set(endSpacing, 0, startSpacing, bottomSpacing);
            }
        }

    }

    public int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 5dp at density 1.5 gives
        // 7.5 + 0.5 = 8px.
        return (int) (dp * scale + 0.5f);
    }
}
