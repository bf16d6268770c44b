/*
 * Draws a still loading mark centered in the view: a background disk of 12 dp radius, a 30° wedge
 * in an accent colour starting at the top, and a 10 dp disk in loadingColor on top, so only a 2 dp
 * ring of background and wedge stays visible. Colours are fixed when the view is built; onDraw
 * only places shapes.
 */
package com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.header;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.ximalaya.ting.android.xmplaysdk.video.util.DisplayUtils;
import com.ximalaya.xmlyeducation.R;

/**
 * 下拉头的Loading，加载中小圆圈
 */
public class HeaderLoadingView extends View {

    private Paint circlePaint;
    private Paint bgPaint;
    private Paint arcPaint;
    private int loadingColor;
    private RectF arcRect = new RectF();

    public HeaderLoadingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderLoadingView(Context context) {
        this(context, null);
    }

    public HeaderLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HeaderLoadingView);
        // Index 0 is the first attribute of the HeaderLoadingView styleable; white is used when
        // the attribute is absent.
        loadingColor = typedArray.getColor(0, ContextCompat.getColor(context, android.R.color.white));
        typedArray.recycle();

        initPaints();
    }

    private void initPaints() {
        // 外圆背景色
        bgPaint = new Paint();
        bgPaint.setColor(getResources().getColor(R.color.color_C6C9CC));

        circlePaint = new Paint();
        circlePaint.setColor(loadingColor);

        // 扇形颜色
        arcPaint = new Paint();
        arcPaint.setColor(getResources().getColor(R.color.color_4990E2));


    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        // Centers use integer division, so with an odd width such as 49 the center is at 24.
        canvas.drawCircle(width / 2, height / 2, DisplayUtils.dp2px(getContext(), 12f), bgPaint);

        int circleRadius = DisplayUtils.dp2px(getContext(), 12f);
        arcRect.set(width / 2 - circleRadius, height / 2 - circleRadius, width / 2 + circleRadius, height / 2 + circleRadius);
        // In Canvas angles 270 is the top of the circle and the sweep runs clockwise; useCenter
        // true fills a wedge instead of stroking an arc.
        canvas.drawArc(arcRect, 270, 30, true, arcPaint);

        // Drawn last so it covers the inside of the wedge, leaving only the outer 2 dp band.
        canvas.drawCircle(width / 2, height / 2, DisplayUtils.dp2px(getContext(), 10f), circlePaint);
    }
}
