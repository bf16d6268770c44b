/*
 * Draws a fixed loading indicator centred in the view: a track-coloured ring with a 30-degree
 * accent segment starting at the top. Three paints are built once in every constructor and reused
 * on each onDraw, which paints a track disk, then an accent wedge, then a smaller inner disk over
 * the middle.
 */
package com.ximalaya.xmlyeducation.widgets.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.ximalaya.ting.android.xmplaysdk.video.util.DisplayUtils;
import com.ximalaya.xmlyeducation.R;

public class LoadingView extends View{

    private Paint trackPaint;
    private Paint arcPaint;
    private Paint innerPaint;

    public LoadingView(Context context) {
        super(context);
        initPaints();
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Every constructor calls this, so onDraw never meets a null paint.
     */
    private void initPaints(){
        trackPaint = new Paint();
        trackPaint.setColor(getResources().getColor(R.color.color_C6C9CC));
        innerPaint = new Paint();
        innerPaint.setColor(getResources().getColor(R.color.color_FF111111));
        arcPaint = new Paint();
        arcPaint.setColor(getResources().getColor(R.color.color_4990E2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // 底圈、30度的进度扇形，再用内圈盖住中间
        canvas.drawCircle(width / 2, height / 2, DisplayUtils.dp2px(getContext(), 22), trackPaint);
        // Canvas angles run clockwise from three o'clock, so a start of 270 is twelve o'clock and
        // the wedge ends at 300. useCenter true fills the wedge to the centre, which the next disk
        // hides.
        canvas.drawArc(
                new RectF(width / 2 - DisplayUtils.dp2px(getContext(), 22),
                        height / 2 - DisplayUtils.dp2px(getContext(), 22),
                        width / 2 + DisplayUtils.dp2px(getContext(), 22),
                        height / 2 + DisplayUtils.dp2px(getContext(), 22)),
                270,
                30,
                true,
                arcPaint
        );
        // This disk must be drawn last: radius 20 against 22 leaves only a 2-unit band of track
        // and wedge showing, while drawing it first would leave two full disks.
        canvas.drawCircle(width / 2, height / 2, DisplayUtils.dp2px(getContext(), 20), innerPaint);
    }
}
