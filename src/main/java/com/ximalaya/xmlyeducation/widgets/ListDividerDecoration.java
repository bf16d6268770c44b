/*
 * Adds dividers between items of a linear RecyclerView. getItemOffsets reserves dividerSize pixels
 * after every item: to the right when horizontal, below otherwise. onDraw paints a divider
 * rectangle into that gap for each attached child except the last skipCount. It also paints
 * backgroundPaint regions next to the divider. Any orientation other than
 * LinearLayoutManager.HORIZONTAL is treated as vertical.
 */
package com.ximalaya.xmlyeducation.widgets;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * <p> 简化RecyclerView.Item之间的分割线 </p>
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {
    private final int orientation;
    private final int dividerSize;
    private Paint backgroundPaint = new Paint();
    private Paint dividerPaint;
    /**
     * With 1, no divider is drawn after the last attached child, although getItemOffsets still
     * reserves space after it.
     */
    private int skipCount = 1;
    private int leftPadding;
    private int rightPadding;
    
    /**
     * @param resources 使用此类的上下文的资源
     * @param backgroundColorRes 背景色资源
     * @param dividerColorRes    分割器顔色资源
     * @param dividerSizeRes     分割器寸大资源
     * @param orientation        分割器方向: {@link LinearLayoutManager#HORIZONTAL} or {@link LinearLayoutManager#VERTICAL}
     */
    public ListDividerDecoration(Resources resources, @ColorRes int backgroundColorRes, @ColorRes int dividerColorRes, @DimenRes int dividerSizeRes, int orientation) {
        backgroundPaint.setColor(resources.getColor(backgroundColorRes));
        dividerPaint = new Paint();
        dividerPaint.setColor(resources.getColor(dividerColorRes));
        // getDimensionPixelSize rounds but keeps a non-zero dimension at least 1 px, so a
        // fractional size like half a dp still draws a line.
        dividerSize = resources.getDimensionPixelSize(dividerSizeRes);
        this.orientation = orientation;
    }
    
    /**
     * Used only in the vertical branch, to indent each divider's left end.
     */
    public void setLeftPadding(int leftPadding) {
        this.leftPadding = leftPadding;
    }
    
    public ListDividerDecoration(Resources resources, @ColorRes int dividerColorRes, @DimenRes int dividerSizeRes, int orientation) {
        // Fills the background with the platform's white colour.
        this(resources, android.R.color.white, dividerColorRes, dividerSizeRes, orientation);
    }
    
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            int top = parent.getPaddingTop();
            int bottom = parent.getHeight() - parent.getPaddingBottom();
            
            int childCount = parent.getChildCount();
            // Only attached (laid-out) children are visited. For example, with 5 attached children
            // and skipCount 1, dividers follow children 0 to 3.
            for (int i = 0; i < childCount - skipCount; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The divider starts past the child's right margin, inside the gap reserved by
                // getItemOffsets.
                int left = child.getRight() + params.rightMargin;
                int right = left + dividerSize;
                // Paints backgroundPaint from the canvas origin to the divider's right edge and
                // the parent's top padding.
                c.drawRect(0, 0, right, top, backgroundPaint);
                c.drawRect(left, top, right, bottom, dividerPaint);
            }
        } else {
            // For example, a left padding of 0 and a leftPadding of 45 px start each divider 45 px
            // in from the left edge.
            int left = parent.getPaddingLeft() + leftPadding;
            int right = parent.getWidth() - parent.getPaddingRight() - rightPadding;
            
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount - skipCount; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + dividerSize;
                // Paints the strip from the origin to the divider's left edge and bottom with
                // backgroundPaint, so the indent beside the divider takes the background colour.
                c.drawRect(0, 0, left, bottom, backgroundPaint);
                c.drawRect(left, top, right, bottom, dividerPaint);
            }
        }
    }
    
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            // Only the trailing side gets an offset, so the first item has no leading gap.
            outRect.set(0, 0, dividerSize, 0);
        } else {
            outRect.set(0, 0, 0, dividerSize);
        }
    }
}
