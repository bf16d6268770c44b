/*
 * SeekBar whose touch handling can be switched off. It also stops its parent from intercepting
 * touches, so drags stay with the bar.
 */
package com.ximalaya.xmlyeducation.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class ForbidableSeekBar extends SeekBar {
    public ForbidableSeekBar(Context context) {
        super(context);
    }

    public ForbidableSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ForbidableSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * Defaults to false, so seeking stays disabled until setCanSeek(true) is called.
     */
    private boolean canSeek;
    public void setCanSeek(boolean canSeek){
        this.canSeek=canSeek;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        getParent().requestDisallowInterceptTouchEvent(true);
        // When seeking is off, the event is reported as consumed without reaching SeekBar, so the
        // thumb does not move.
        return !canSeek || super.onTouchEvent(event);
    }
}
