/*
 * Draws a circular progress ring: a thin, semi-transparent full-circle track with a thicker arc on
 * top. The arc's sweep is progress divided by maxProgress, starting at the top and running
 * clockwise. Each setter stores its value and requests a redraw; setProgressNotInUiThread uses
 * postInvalidate so it can be called off the UI thread. All geometry is computed in onDraw from
 * the current size.
 */
package com.ximalaya.xmlyeducation.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.utils.DpUtils;

public class CircleProgressView extends View {

    /**
     * Used only to read the two colors in the constructors.
     */
    private final Context context;

    /**
     * Shared by both drawArc calls; its edges are rewritten before each one, so the track bounds
     * never carry over into the progress arc.
     */
    private final RectF arcBounds;              // 画圆弧对应的矩形
    private final Paint paint;                  // 画笔
    /**
     * Divisor in onDraw; setMaxProgress stores any value it is given.
     */
    private int maxProgress = 100;              // 进度最大值，进度0~maxProgress
    private int progress = 0;                   // 当前进度

    private final int progressColor;            // 当前进度颜色
    private final int trackColor;               // 轨道颜色
    private final float thinStroke = DpUtils.INSTANCE.dpToPxFloat(1);               // 弧线（轨道）宽度
    private final float thickStroke = DpUtils.INSTANCE.dpToPxFloat(2);               // 弧线（进度）宽度

    public CircleProgressView(Context context) {
        super(context);
        this.context = context;
        arcBounds = new RectF();
        paint = new Paint();
        progressColor = this.context.getResources().getColor(R.color.color_FFFFFF);
        trackColor = this.context.getResources().getColor(R.color.color_7fffffff);
    }

    public CircleProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        arcBounds = new RectF();
        paint = new Paint();
        progressColor = this.context.getResources().getColor(R.color.color_FFFFFF);
        trackColor = this.context.getResources().getColor(R.color.color_7fffffff);
    }

    public CircleProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        arcBounds = new RectF();
        paint = new Paint();
        progressColor = this.context.getResources().getColor(R.color.color_FFFFFF);
        trackColor = this.context.getResources().getColor(R.color.color_7fffffff);
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(int max) {
        maxProgress = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /**
     * 非UI线程设置进度
     *
     * @param progress 进度
     */
    public void setProgressNotInUiThread(int progress) {
        this.progress = progress;
        this.postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int dWidth = getWidth();
        int dHeight = getHeight();

        // 始终保持圆形
        if (dWidth != dHeight) {
            // A non-square view uses the shorter side, and because the bounds start at 0,0 the
            // ring sits in the top-left corner; e.g. 120x80 gives an 80x80 ring.
            int d = Math.min(dWidth, dHeight);
            dWidth = d;
            dHeight = d;
        }

        paint.setAntiAlias(true);
        paint.setColor(trackColor);
        paint.setStrokeWidth(thinStroke);
        canvas.drawColor(Color.TRANSPARENT);
        paint.setStyle(Paint.Style.STROKE);
        arcBounds.left = thinStroke;
        arcBounds.top = thinStroke;
        arcBounds.right = dWidth - thinStroke;
        arcBounds.bottom = dHeight - thinStroke;
        // 底部灰色线（占满一周）
        canvas.drawArc(arcBounds, -90, 360, false, paint);
        // 上方不断改变的进度条（从-90°顺时针变化）
        arcBounds.left = thickStroke / 2;
        arcBounds.top = thickStroke / 2;
        arcBounds.right = dWidth - thickStroke / 2;
        arcBounds.bottom = dHeight - thickStroke / 2;
        paint.setColor(progressColor);
        paint.setStrokeWidth(thickStroke);
        float angleProgress = 1.0f * progress / maxProgress;
        // Ratios above 0.98 are drawn as a full circle so the ring closes before the last step;
        // e.g. 99 of 100 gives 0.99 and is drawn as 360 degrees, while 50 of 100 sweeps 180.
        angleProgress = angleProgress > 0.98 ? 1.0f : angleProgress;
        canvas.drawArc(arcBounds, -90, 360 * (angleProgress), false, paint);
    }
}
