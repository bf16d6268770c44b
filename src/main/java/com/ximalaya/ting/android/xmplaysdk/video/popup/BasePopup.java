/*
 * A PopupWindow base that inflates the subclass's layout, measures it once against the screen
 * size, and fixes that size as its width and height. showAtCenter places the popup over the centre
 * of an anchor view. Subclasses supply only getLayoutId.
 */
package com.ximalaya.ting.android.xmplaysdk.video.popup;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public abstract class BasePopup extends PopupWindow {

    protected final int width, height;

    public BasePopup(@NonNull Context context) {
        // getLayoutId runs inside this super constructor, before subclass fields are set, so it
        // must return a constant.
        View view = LayoutInflater.from(context).inflate(getLayoutId(), null);
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        // AT_MOST with the screen size lets the content wrap but never exceed the display.
        view.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.AT_MOST));
        width = view.getMeasuredWidth();
        height = view.getMeasuredHeight();

        setContentView(view);
        setWidth(width);
        setHeight(height);
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @SuppressWarnings("all")
    public void showAtCenter(View view) {
        int[] position = new int[2];
        view.getLocationInWindow(position);
        // The offsets are window coordinates. For example, an anchor at (0,100) sized 1080x600 and
        // a 300x200 popup give x = 0+540-150 = 390 and y = 100+300-100 = 300.
        super.showAtLocation(view, Gravity.LEFT | Gravity.TOP,
                position[0] + view.getWidth() / 2 - width / 2,
                position[1] + view.getHeight() / 2 - height / 2);
    }

    protected abstract int getLayoutId();
}
