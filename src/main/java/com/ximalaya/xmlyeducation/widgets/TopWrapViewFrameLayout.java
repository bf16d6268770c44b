/*
 * Builds a one-row notice bar in code: an icon text, a title that takes all spare width, and a
 * button with a fixed label at the right end. The bar starts hidden. switchType shows it for every
 * type except 10, and hide() hides it again. Setting the icon, the title or the button callback
 * never changes whether the bar itself is shown. A null click listener hides only the button.
 */
package com.ximalaya.xmlyeducation.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Status strip at the top of a page: an icon, a title and a button. Type 10 hides it, any other
 * type shows it.
 */
public class TopWrapViewFrameLayout extends FrameLayout {

    private static final int TYPE_HIDDEN = 10;

    private final TextView iconView;
    private final TextView titleView;
    private final TextView buttonView;

    public TopWrapViewFrameLayout(Context context) {
        this(context, null);
    }

    public TopWrapViewFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12dp converted to pixels: at density 2.0, pad is 24, which gives 24 px of side padding
        // and 12 px top and bottom (pad / 2).
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(pad, pad / 2, pad, pad / 2);
        row.setBackgroundColor(Color.parseColor("#FFF4E5"));
        iconView = new TextView(context);
        titleView = new TextView(context);
        titleView.setTextColor(Color.parseColor("#191F25"));
        titleView.setPadding(pad / 2, 0, pad / 2, 0);
        buttonView = new TextView(context);
        buttonView.setTextColor(Color.parseColor("#0084FF"));
        buttonView.setText("重试");
        row.addView(iconView);
        // Width 0 with weight 1 lets the title fill the space between icon and button, so the
        // button always sits at the right end.
        row.addView(titleView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        row.addView(buttonView);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Until a caller passes switchType a type other than 10, the bar takes no space.
        setVisibility(GONE);
    }

    public void switchType(int type) {
        setVisibility(type == TYPE_HIDDEN ? GONE : VISIBLE);
    }

    public void setIconText(int iconResId) {
        // A resource id of 0 or below counts as no icon and clears the text, rather than looking
        // up a resource that cannot exist.
        if (iconResId > 0) {
            iconView.setText(iconResId);
        } else {
            iconView.setText(null);
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setBtnCallback(View.OnClickListener clickListener) {
        buttonView.setOnClickListener(clickListener);
        // The button is shown only while a listener is set, so passing null removes it from the
        // row.
        buttonView.setVisibility(clickListener != null ? VISIBLE : GONE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
