/*
 * Draws a thin divider line beneath each item of a vertical RecyclerView, spanning the list width
 * inside its horizontal padding.
 */
package com.ximalaya.xmlyeducation.pages.downloading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.AndroidUtils;
import com.ximalaya.xmlyeducation.R;

public class DownloadingDividerDecoration extends RecyclerView.ItemDecoration {

    private Paint dividerPaint = new Paint();
    /**
     * Half a dp converted to pixels; used both as the gap reserved under each item and as the
     * thickness of the drawn line.
     */
    private int dividerHeight;

    public DownloadingDividerDecoration(Context context) {
        this.dividerPaint.setColor(context.getResources().getColor(R.color.color_EDEDED));
        this.dividerHeight = AndroidUtils.dp2px(context, 0.5F);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Reserving this space below every item keeps the drawn rectangle from overlapping the
        // next child.
        outRect.bottom = this.dividerHeight;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        // No divider below the last child
        for(int i = 0; i < childCount - 1; ++i) {
            View child = parent.getChildAt(i);
            // The rectangle starts at the child's bottom edge and fills exactly the gap reserved
            // in getItemOffsets.
            c.drawRect((float)left, (float)child.getBottom(), (float)right, (float)(child.getBottom() + this.dividerHeight), this.dividerPaint);
        }

    }
}
