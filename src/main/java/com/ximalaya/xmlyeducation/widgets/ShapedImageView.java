/*
 * Clips the normal ImageView drawing to a path rebuilt on every onDraw. When shapeMode is 2 the
 * path is a circle with a radius of half the shorter side, centred in the view. Any other mode
 * gives a rectangle over the whole view with corners of the given radius. Mode and radius come
 * from the shape_mode and round_radius attributes, and the setters change them and ask for a
 * redraw.
 */
package com.ximalaya.xmlyeducation.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.ximalaya.xmlyeducation.R;

/**
 * ImageView clipped to a rounded rectangle (shape_mode round_rect, corner round_radius) or a circle
 * (shape_mode circle).
 */
public class ShapedImageView extends AppCompatImageView {

    private static final int SHAPE_CIRCLE = 2;

    private int shapeMode;
    private float radius;
    private final Path path = new Path();
    private final RectF rect = new RectF();

    public ShapedImageView(Context context) {
        this(context, null);
    }

    public ShapedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShapedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShapedImageView);
        // Without the attribute the mode is 1, which draws the rounded rectangle; a radius of 0
        // then gives square corners.
        shapeMode = a.getInt(R.styleable.ShapedImageView_shape_mode, 1);
        radius = a.getDimension(R.styleable.ShapedImageView_round_radius, 0);
        a.recycle();
    }

    public void setShapeMode(int shapeMode) {
        this.shapeMode = shapeMode;
        invalidate();
    }

    public void setShapeRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        rect.set(0, 0, getWidth(), getHeight());
        if (shapeMode == SHAPE_CIRCLE) {
            // A 200x100 view gets a circle of radius 50 centred at (100, 50).
            path.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        } else {
            path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        }
        // Saving and restoring around the clip keeps it to this view's own drawing.
        int saved = canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }
}
