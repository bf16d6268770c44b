/*
 * Static loading indicator, centred in the view: a grey disc with a 30-degree blue wedge starting
 * at the top, covered by a smaller white disc. Only a 2dp ring with a blue segment stays visible.
 * Nothing here animates it.
 */
package com.ximalaya.xmlyeducation.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.ximalaya.ting.android.xmplaysdk.video.util.DisplayUtils;
import com.ximalaya.xmlyeducation.R;

public class PartLoadingView extends View {

    private RectF arcRect = new RectF();
    private Paint backgroundPaint;
    private Paint innerPaint;
    private Paint arcPaint;
    /**
     * Field initializers run after the View constructor, so getContext already returns the context
     * here.
     */
    private int outerRadius = DisplayUtils.dp2px(getContext(), 16);
    private int innerRadius = DisplayUtils.dp2px(getContext(), 14);

    public PartLoadingView(Context context) {
        super(context);
        initPaints();
    }

    public PartLoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public PartLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        backgroundPaint = new Paint();
        backgroundPaint.setColor(this.getResources().getColor(R.color.color_C6C9CC));
        innerPaint = new Paint();
        innerPaint.setColor(this.getResources().getColor(R.color.color_FFFFFF));
        arcPaint = new Paint();
        arcPaint.setColor(this.getResources().getColor(R.color.color_4990E2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        int cx = width / 2;
        int cy = height / 2;

        canvas.drawCircle(cx, cy, outerRadius, backgroundPaint);

        // The wedge bounds use the same 16dp as outerRadius, so the wedge fills exactly the top of
        // the grey disc.
        int arcOuterL = cx - DisplayUtils.dp2px(getContext(), 16);
        int arcOuterT = cy - DisplayUtils.dp2px(getContext(), 16);
        int arcOuterR = cx + DisplayUtils.dp2px(getContext(), 16);
        int arcOuterB = cy + DisplayUtils.dp2px(getContext(), 16);

        arcRect.set(arcOuterL, arcOuterT, arcOuterR, arcOuterB);

        // With useCenter true this draws a pie slice from the centre. 270 degrees is the top and
        // the 30-degree sweep runs clockwise, so the slice spans twelve to one o'clock.
        canvas.drawArc(arcRect, 270, 30, true, arcPaint);

        // Drawn last so the white disc hides the centre of the wedge and of the grey disc, leaving
        // a ring 16dp minus 14dp wide.
        canvas.drawCircle(cx, cy, innerRadius, innerPaint);
    }

}
