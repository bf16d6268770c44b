/*
 * An image view for one grid cell that darkens itself with a translucent black color filter while
 * pressed and clears the filter otherwise.
 */
package com.ximalaya.ting.android.xmlyeducation.ninegridimageview;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;

/**
 * One cell of the nine-grid; dims while pressed.
 */
public class GridImageView extends AppCompatImageView {

    public GridImageView(Context context) {
        super(context);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // This runs on every drawable state change, so the filter follows both press and release.
        if (isPressed()) {
            setColorFilter(0x55000000);
        } else {
            clearColorFilter();
        }
    }
}
