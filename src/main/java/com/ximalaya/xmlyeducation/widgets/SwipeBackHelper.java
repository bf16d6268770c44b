/*
 * Drives a drag-down-to-close gesture for an activity. The caller forwards touch events with the Y
 * of the first press; the target view follows downward drags while the status bar background fades
 * with the drag distance. Released more than a third of the screen height down, the view slides
 * off and the activity finishes. Otherwise it springs back and the status bar gets a solid color
 * again.
 */
package com.ximalaya.xmlyeducation.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.utils.StatusBarUtils;

public class SwipeBackHelper {
    private float screenHeight;
    private float screenWidth;
    private Context context;
    private View targetView;

    /**
     * The context must be an Activity: it is cast here to read the display size, and later to
     * finish the activity and reach the status bar helpers.
     */
    public SwipeBackHelper(Context context, View targetView) {
        this.context = context;
        this.targetView = targetView;

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /**
     * Only ACTION_MOVE and ACTION_UP are handled; downY must come from the caller's own
     * ACTION_DOWN handling.
     */
    public void handleTouch(MotionEvent event, float downY) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float moveY = event.getY() - downY;

            // Upward drags are ignored, so the view is never moved above its rest position while
            // dragging.
            if (moveY > 0) {
                targetView.setY(moveY);
                // The drag as a whole percentage of the screen height; for example, 480 px on a
                // 1920 px screen gives 25.
                int count = (int) Math.floor(moveY / screenHeight * 100);
                updateAlpha(count);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float moveY = event.getY() - downY;
            // On a 1920 px screen the release must be more than 640 px below the press to close
            // the activity.
            if (moveY > screenHeight / 3) {
                finishWithAnimation(moveY);
            } else {
                // Clamped at 0 so an upward release animates from the rest position.
                resetPosition(Math.max(moveY, 0));
            }
        }
    }

    private void finishWithAnimation(float moveY) {
        // Continues from the release offset to a full screen height over 600 ms, updating the fade
        // on each frame, then finishes the activity.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(moveY, screenHeight);
        valueAnimator.setDuration(600);
        valueAnimator.start();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float Y = (float) animation.getAnimatedValue();
                targetView.setY(Y);
                int count = (int) Math.floor(Y / screenHeight * 100);
                updateAlpha(count);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ((Activity) context).finish();
            }
        });
    }

    private void resetPosition(float moveY) {
        // Animates the view's Y property back to 0 over 300 ms; when it ends, the status bar gets
        // a solid color again.
        ObjectAnimator showAnimator = ObjectAnimator.ofFloat(targetView, "Y", moveY, 0);
        showAnimator.setDuration(300);
        showAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                StatusBarUtils.setStatusBarBackground(((Activity) context).getResources().getColor(R.color.color_FFFFFFFF));
            }
        });

        showAnimator.start();
    }

    /**
     * 侧滑返回的渐变
     * @param count  0-100
     */
    public void updateAlpha(int count){
        System.out.println("countsss   "+count);
        // Clears the status bar color first, then sets the alpha of a background drawable on it
        // from count.
        StatusBarUtils.setStatusBarBackground(((Activity) context).getResources().getColor(R.color.transparent));
        StatusBarUtils.setStatusBarDrawableAlpha((Activity) context,R.drawable.backgroud,count);
    }
}
