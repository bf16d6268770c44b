/*
 * Draws the same three-layer indicator as the progress LoadingView at a smaller size. It paints a
 * track disk of radius 7, a 30-degree accent wedge from twelve o'clock, and an inner disk of
 * radius 5.8 that uses its own colour resource. The paints are built once in each constructor and
 * reused on every draw.
 */
package com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.footer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.ximalaya.ting.android.xmplaysdk.video.util.DisplayUtils;
import com.ximalaya.xmlyeducation.R;

public class FooterLoadingView extends View {

    private Paint trackPaint;
    private Paint arcPaint;
    private Paint innerPaint;

    public FooterLoadingView(Context context) {
        super(context);
        initPaints();
    }

    public FooterLoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public FooterLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Every constructor runs this, so onDraw never meets a null paint. Only the inner colour
     * resource differs from LoadingView.
     */
    private void initPaints(){
        trackPaint = new Paint();
        trackPaint.setColor(getResources().getColor(R.color.color_C6C9CC));
        innerPaint = new Paint();
        innerPaint.setColor(getResources().getColor(R.color.color_FFFFFF));
        arcPaint = new Paint();
        arcPaint.setColor(getResources().getColor(R.color.color_4990E2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // 底圈、30度的进度扇形，再用内圈盖住中间
        canvas.drawCircle(width / 2, height / 2, DisplayUtils.dp2px(getContext(), 7), trackPaint);
        // The centre uses integer division, so a 45-pixel-wide view centres at x 22, not 22.5. The
        // bounding box matches the track disk, so the wedge lines up with its edge.
        canvas.drawArc(
                new RectF(width / 2 - DisplayUtils.dp2px(getContext(), 7),
                        height / 2 - DisplayUtils.dp2px(getContext(), 7),
                        width / 2 + DisplayUtils.dp2px(getContext(), 7),
                        height / 2 + DisplayUtils.dp2px(getContext(), 7)),
                270,
                30,
                true,
                arcPaint
        );
        // Radius 5.8 against 7 leaves a band 1.2 units wide before conversion; passing 5.8f keeps
        // the fraction.
        canvas.drawCircle(width / 2, height / 2, DisplayUtils.dp2px(getContext(), 5.8f), innerPaint);
    }
}
