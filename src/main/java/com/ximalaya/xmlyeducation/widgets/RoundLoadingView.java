/*
 * Loading spinner that draws the same grey ring with a 30-degree blue segment as PartLoadingView,
 * centred in the view. It rotates the whole view whenever it becomes visible. Rotation is started
 * and cleared from onVisibilityChanged, so a caller only needs to show or hide the view.
 */
package com.ximalaya.xmlyeducation.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.ximalaya.ting.android.xmplaysdk.video.util.DisplayUtils;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.MainApplication;

public class RoundLoadingView extends View {

    private Paint backgroundPaint;
    private Paint innerPaint;
    private Paint arcPaint;

    public RoundLoadingView(Context context) {
        super(context);
        initPaints();
    }

    public RoundLoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public RoundLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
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

        // Computed on each draw; the wedge bounds below use the same 16dp, so the wedge matches
        // the grey disc.
        int outerRadius = DisplayUtils.dp2px(getContext(), 16);

        int cx = width / 2;
        int cy = height / 2;
        canvas.drawCircle(cx, cy, outerRadius, backgroundPaint);

        int arcOuterL = cx - DisplayUtils.dp2px(getContext(), 16);
        int arcOuterT = cy - DisplayUtils.dp2px(getContext(), 16);
        int arcOuterR = cx + DisplayUtils.dp2px(getContext(), 16);
        int arcOuterB = cy + DisplayUtils.dp2px(getContext(), 16);
        // useCenter true makes a pie slice from the centre, spanning twelve to one o'clock. The
        // 14dp white disc drawn next hides all but its outer 2dp.
        canvas.drawArc(new RectF(arcOuterL, arcOuterT, arcOuterR, arcOuterB), 270, 30, true, arcPaint);

        canvas.drawCircle(cx, cy, DisplayUtils.dp2px(getContext(), 14), innerPaint);

    }

    /**
     * Loads R.anim.animation_rotate with the application context and replaces its interpolator
     * with a linear one. Any running animation is cleared first, so repeated visibility changes do
     * not stack animations.
     */
    private void startRotation() {
        Animation rotate = AnimationUtils.loadAnimation(MainApplication.getInstance().getApplicationContext(), R.anim.animation_rotate);
        rotate.setInterpolator(new LinearInterpolator());
        clearAnimation();
        setAnimation(rotate);
        startAnimation(rotate);

    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The framework calls this when this view or an ancestor changes visibility, passing that
        // view's new value. Any value other than VISIBLE, such as INVISIBLE or GONE, stops the
        // rotation.
        if (visibility == VISIBLE) {
            startRotation();
        } else {
            clearAnimation();
        }
    }
}
