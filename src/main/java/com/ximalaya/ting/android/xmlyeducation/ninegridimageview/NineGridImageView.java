/*
 * Lays out up to nine image views from an adapter in square cells: two per row for exactly four
 * images, three per row otherwise. setImagesData trims the list, reuses cells by position or asks
 * the adapter for new ones, and has the adapter load each image. onMeasure sizes every cell from
 * the inner width, and onLayout places the cells row by row using the columns chosen in
 * setImagesData. Without an adapter or data the view hides itself.
 */
package com.ximalaya.ting.android.xmlyeducation.ninegridimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows up to nine images in a grid of square cells: three columns, two for four images. Cells
 * come from the adapter, which also loads each image and handles clicks.
 */
public class NineGridImageView<T> extends ViewGroup {
    private static final int MAX_COUNT = 9;

    /**
     * Spacing between cells: 4dp converted to pixels and rounded. For example, density 2.625 gives
     * 10.5 + 0.5, which becomes 11.
     */
    private final int gap;
    private NineGridImageAdapter<T> adapter;
    /**
     * Cells created so far, indexed by position and reused across calls. The list only grows, so
     * each cell keeps the click index it was created with.
     */
    private final List<ImageView> imageViews = new ArrayList<>();
    /**
     * A copy of at most MAX_COUNT items. The click listeners read this field, so they see the
     * latest list.
     */
    private List<T> data = new ArrayList<>();
    private int columns = 3;
    /**
     * Written by onMeasure and read by onLayout, so layout depends on an earlier measure pass.
     */
    private int cellSize;

    public NineGridImageView(Context context) {
        this(context, null);
    }

    public NineGridImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) (4 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setAdapter(NineGridImageAdapter<T> adapter) {
        this.adapter = adapter;
    }

    public void setImagesData(List<T> list) {
        removeAllViews();
        // Copies the caller's list instead of keeping it, taking only the first nine items. A null
        // list becomes empty.
        data = list == null ? new ArrayList<T>() : new ArrayList<>(list.subList(0, Math.min(list.size(), MAX_COUNT)));
        if (data.isEmpty() || adapter == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // For example, four images form a 2x2 grid, while five form rows of 3 and 2.
        columns = data.size() == 4 ? 2 : 3;
        for (int i = 0; i < data.size(); i++) {
            // Reuses the cell at this position if it exists. removeAllViews above has detached it,
            // so it can be added again.
            ImageView imageView = i < imageViews.size() ? imageViews.get(i) : createCell(i);
            addView(imageView);
            adapter.loadImage(getContext(), imageView, data.get(i));
        }
        requestLayout();
    }

    private ImageView createCell(final int index) {
        final ImageView imageView = adapter.createImageView(getContext());
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // index is fixed when the cell is created; it matches the position because cells
                // are reused only at the same index.
                adapter.onItemClick(getContext(), imageView, index, data);
            }
        });
        imageView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return adapter.onItemLongClick(getContext(), imageView, index, data);
            }
        });
        imageViews.add(imageView);
        return imageView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        int height = 0;
        if (count > 0) {
            // The cell size always uses three columns and two gaps, even for the two-column case.
            // For example, width 330 with no padding and gap 11 gives (330 - 22) / 3 = 102.
            cellSize = (width - getPaddingLeft() - getPaddingRight() - gap * 2) / 3;
            // Ceiling division: five images in three columns give (5 + 2) / 3 = 2 rows.
            int rows = (count + columns - 1) / columns;
            height = rows * cellSize + (rows - 1) * gap + getPaddingTop() + getPaddingBottom();
            int spec = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
            for (int i = 0; i < count; i++) {
                getChildAt(i).measure(spec, spec);
            }
        }
        // With no children the height stays 0.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            // Column is i % columns and row is i / columns. For example, with 3 columns, i = 4
            // sits at column 1, row 1.
            int left = getPaddingLeft() + (i % columns) * (cellSize + gap);
            int top = getPaddingTop() + (i / columns) * (cellSize + gap);
            getChildAt(i).layout(left, top, left + cellSize, top + cellSize);
        }
    }
}
