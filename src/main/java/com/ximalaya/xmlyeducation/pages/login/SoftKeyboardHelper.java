/*
 * Detects the soft keyboard by watching global layout changes of the activity's content view and
 * comparing the window's visible height to a baseline. The first nonzero measurement sets both the
 * baseline and the last height without notifying anyone. Each later height change tells the
 * listener whether the keyboard is shown and how far the height dropped from the baseline.
 * removeListener detaches the helper from the view tree observer.
 */
package com.ximalaya.xmlyeducation.pages.login;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.ximalaya.ting.android.xmlyeducation.imagepicker.multi_image_selector.utils.ScreenUtils;
import com.ximalaya.xmlyeducation.app.MainApplication;

import org.jetbrains.annotations.NotNull;

public class SoftKeyboardHelper implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * 可见高度与基准高度之差超过该阈值时，认定为键盘已显示
     */
    private static final int keyboardThreshold = ScreenUtils.getScreenSize(MainApplication.getInstance()).y / 5;

    /**
     * Visible height with no keyboard. It follows changes smaller than the threshold but stays put
     * during keyboard-sized drops.
     */
    private int baseHeight;
    /**
     * Last measured nonzero height; zero means nothing has been measured yet, which makes the next
     * layout pass record only.
     */
    private int visibleHeight;
    private OnKeyboardChangeListener listener;
    private View contentView;

    public SoftKeyboardHelper(@NotNull Activity activity) {
        contentView = activity.findViewById(android.R.id.content);

        if (contentView != null) {
            // Registration happens here, so layout passes before setListener is called still set
            // the baseline but notify nobody.
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    @Override
    public void onGlobalLayout() {
        Rect visibleRect = new Rect();
        contentView.getWindowVisibleDisplayFrame(visibleRect);
        int visibleHeight = visibleRect.bottom - visibleRect.top;
        if (visibleHeight == 0) {
            //高度为0时跳过本次更新
            return;
        }
        boolean sizeUpdated = false;
        if (this.visibleHeight == 0) {
            //首次测量只记录高度，不通知
            this.visibleHeight = visibleHeight;
            baseHeight = visibleHeight;
        } else if (this.visibleHeight != visibleHeight) {
            sizeUpdated = true;
            this.visibleHeight = visibleHeight;
        }
        if (sizeUpdated) {
            // Example with baseline 1800 and threshold 400: a new height of 1100 differs by 700,
            // so shown is true and 700 is reported. A later height of 1750 differs by 50, so the
            // baseline becomes 1750 and 0 is reported.
            boolean shown = Math.abs(baseHeight - visibleHeight) > keyboardThreshold;
            if (!shown) {
                //键盘未显示，则更新基准值
                baseHeight = visibleHeight;
            }
            //基准高度与当前可见高度之差
            int diff = baseHeight - visibleHeight;
            if (listener != null) {
                listener.onKeyboardChanged(shown, diff);
            }
        }

    }

    public void removeListener() {
        if (contentView != null) {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    public void setListener(OnKeyboardChangeListener listener) {
        this.listener = listener;
    }

    public interface OnKeyboardChangeListener {
        void onKeyboardChanged(boolean shown, int height);
    }
}
