/*
 * An image view that darkens itself while pressed and can force a square size. Layout attributes
 * choose square sizing and the highlight style. onTouchEvent applies the highlight on ACTION_DOWN
 * and removes it on ACTION_UP or ACTION_CANCEL. onDraw paints the overlay over the image whenever
 * overlayPaint is set, while style 2 instead tints the drawable with a colour filter and does not
 * go through onDraw.
 */
package com.ximalaya.ting.android.xmlyeducation.sharesdk.sharedialogimpl;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ximalaya.ting.android.xmlyeducation.sharesdk.R;

public class TouchableImageView extends AppCompatImageView {

    public TouchableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // obtainStyledAttributes must be matched by recycle, so the finally block releases the
        // TypedArray even if reading throws.
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.TouchableImageView);
        try {
            square = t.getBoolean(R.styleable.TouchableImageView_is_square, false);
            // Attribute values outside 0..2 fall back to 0, the rectangular overlay; setImageType
            // performs no such check.
            int iType = t.getInt(R.styleable.TouchableImageView_image_type, 0);
            if (iType == 0) {
                imageType = 0;
            } else if (iType == 1) {
                imageType = 1;
            } else if (iType == 2) {
                imageType = 2;
            } else {
                imageType = 0;
            }
        } finally {
            t.recycle();
        }
    }

    /**
     * Field initializers run before the constructor body, so these defaults are overwritten by the
     * attribute values read above.
     */
    private int imageType = 0;
    private boolean square = false;

    /**
     * Non-null only while pressed in styles 0 and 1; onDraw uses its presence as the pressed flag.
     */
    private Paint overlayPaint;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction is compared as is, so multi-touch actions carrying pointer-index bits, such as
        // ACTION_POINTER_DOWN, fall to the default case.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                applyHighlight();
                break;
            case MotionEvent.ACTION_UP:
                clearHighlight();
                break;
            case MotionEvent.ACTION_CANCEL:
                clearHighlight();
                break;
            case MotionEvent.ACTION_MOVE:
                // keep highlight while moving
                break;
            default:
        }
        // Returning the superclass result keeps click handling; the UP or CANCEL that clears the
        // highlight arrives only if the superclass claims the DOWN, which it does when the view is
        // clickable.
        return super.onTouchEvent(event);
    }

    private void clearHighlight() {
        // Styles 0 and 1 drop the paint and invalidate so the next onDraw omits the overlay; style
        // 2 removes the filter from the same drawable applyHighlight chose.
        if (imageType == 0 || imageType == 1) {
            overlayPaint = null;
            invalidate();
        } else if (imageType == 2) {
            Drawable drawable = getDrawable();
            if (drawable == null) {
                drawable = getBackground();
            }
            if (drawable != null) {
                drawable.clearColorFilter();
            }
        }
    }

    private void applyHighlight() {
        if (imageType == 0 || imageType == 1) {
            overlayPaint = new Paint();
            overlayPaint.setColor(Color.BLACK);
            // Alpha 100 of 255 makes the black overlay roughly 39% opaque.
            overlayPaint.setAlpha(100);
            invalidate();
        } else if (imageType == 2) {
            Drawable drawable = getDrawable();
            if (drawable == null) {
                drawable = getBackground();
            }
            if (drawable != null) {
                // MULTIPLY scales each colour channel of the image by the grey, darkening it
                // without an extra draw pass; the background is tinted when no image drawable is
                // set.
                drawable.setColorFilter(Color.parseColor("#CCCCCC"), PorterDuff.Mode.MULTIPLY);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (overlayPaint != null) {
            // The circle is centred in the view with a radius of half the width, using integer
            // division: a width of 101 gives centre 50.5 and radius 50.
            if (imageType == 1) {
                canvas.drawCircle(1.0f * getWidth() / 2, 1.0f * getHeight() / 2, getWidth() / 2, overlayPaint);
            } else {
                canvas.drawRect(0, 0, getWidth(), getHeight(), overlayPaint);
            }
        }
    }

    // 0: rectangular overlay, 1: circular overlay, 2: color filter on the drawable
    public int getImageType() {
        return imageType;
    }

    /**
     * Values other than 0, 1 and 2 disable the highlight, since applyHighlight and clearHighlight
     * then do nothing.
     */
    public void setImageType(int imageType) {
        this.imageType = imageType;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // In square mode, both specs become EXACTLY the default-measured width: a 200 by 300 slot
        // yields a 200 by 200 view.
        if (square) {
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
            int childWidthSize = getMeasuredWidth();
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(childWidthSize, View.MeasureSpec.EXACTLY);
            int childHeightSize = getMeasuredHeight();
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(childWidthSize, View.MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
