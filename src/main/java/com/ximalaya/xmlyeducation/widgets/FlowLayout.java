/*
 * onMeasure sorts the children into rows and stores each row in lines, with its children, total
 * width and tallest height. onLayout then places the children from that list. A child starts a new
 * row when adding it would go past the width left after padding, unless the row is still empty, so
 * a child wider than the space sits alone on its row. Once maxLines rows exist, the child that
 * would need another row is left out of lines, and so is every child after it; onLayout shrinks
 * those to zero size. onLayout depends on the lines from the measure just before it.
 */
package com.ximalaya.xmlyeducation.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays its children out left to right, starting a new line when the next one doesn't fit.
 * With setLine(n), children that would need line n + 1 or later are not shown.
 */
public class FlowLayout extends ViewGroup {

    /**
     * A value of 0 hides every child, because the first child already meets the limit; a negative
     * value is never reached, so it sets no limit.
     */
    private int maxLines = Integer.MAX_VALUE;
    private final List<FlowLayoutLine> lines = new ArrayList<>();

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLine(int line) {
        maxLines = line;
        requestLayout();
    }

    /**
     * The lines of the last measure, each with the children placed on it.
     */
    public List<FlowLayoutLine> getLines() {
        return lines;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // An unspecified width means rows never wrap, so every child stays on one row.
        int available = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : widthSize - getPaddingLeft() - getPaddingRight();
        lines.clear();
        FlowLayoutLine line = null;
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // No space is counted as used, so each child is measured as if it had the whole row to
            // itself.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // With 300 px available and children 120, 120 and 100 px wide, the third would make
            // 340, which is more than 300, so it opens row two; row one stays 240 wide.
            if (line == null || (line.width + childWidth > available && !line.views.isEmpty())) {
                // The break ends the loop, so children after the first one cut off are not tried
                // either, even narrow ones.
                if (lines.size() == maxLines) {
                    break;
                }
                if (line != null) {
                    // A row's height is added when the next row opens; the last row is added after
                    // the loop.
                    height += line.height;
                }
                line = new FlowLayoutLine();
                lines.add(line);
            }
            line.views.add(child);
            line.width += childWidth;
            line.height = Math.max(line.height, childHeight);
            width = Math.max(width, line.width);
        }
        if (line != null) {
            height += line.height;
        }
        // resolveSize keeps the content size within an AT_MOST limit and gives way to an EXACTLY
        // size.
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            // Zeroing every child first hides the ones missing from lines; the placed children are
            // laid out again below.
            getChildAt(i).layout(0, 0, 0, 0);
        }
        int top = getPaddingTop();
        for (FlowLayoutLine line : lines) {
            int left = getPaddingLeft();
            for (View child : line.views) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                int childLeft = left + lp.leftMargin;
                int childTop = top + lp.topMargin;
                child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
                left += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }
            // Rows stack with no gap; each child's margins are already inside its row's height.
            top += line.height;
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Rejecting other params makes the framework convert them through generateLayoutParams, so
        // the casts in onMeasure and onLayout hold.
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    public static class LayoutParams extends MarginLayoutParams {

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    /**
     * Only onMeasure fills it: width is the sum of its children's widths with margins, and height
     * is the tallest of their heights with margins.
     */
    public static class FlowLayoutLine {
        private final List<View> views = new ArrayList<>();
        private int width;
        private int height;

        public List<View> getViews() {
            return views;
        }
    }
}
