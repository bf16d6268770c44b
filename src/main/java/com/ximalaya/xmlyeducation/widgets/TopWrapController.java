/*
 * Finds a TopWrapViewFrameLayout by id, first inside the given view and then in the activity, and
 * forwards show and hide calls to it. Every call does nothing when neither lookup found it.
 */
package com.ximalaya.xmlyeducation.widgets;

import android.app.Activity;
import android.view.View;

import com.ximalaya.xmlyeducation.R;

public class TopWrapController {

    TopWrapViewFrameLayout topWrapView = null;

    public TopWrapController(Activity activity, View view) {

        if (view != null)
            topWrapView = (TopWrapViewFrameLayout) view.findViewById(R.id.topWrapView);
        if (topWrapView == null)
            topWrapView = (TopWrapViewFrameLayout) activity.findViewById(R.id.topWrapView);

    }

    public void hideTopWrap() {

        if (topWrapView != null) {
            topWrapView.switchType(10);
        }

    }

    /**
     * Sets the type first, then the icon, title and button callback; a null text keeps the current
     * title.
     */
    public void showTopWrap(int type, int iconResId, String text, View.OnClickListener clickListener) {

        if (topWrapView != null) {
            topWrapView.switchType(type);

            topWrapView.setIconText(iconResId);
            if (text != null)
                topWrapView.setTitle(text);

            topWrapView.setBtnCallback(clickListener);

        }

    }

    /**
     * Calls hide only while the view is visible.
     */
    public void hideIfVisible() {
        if (topWrapView != null && topWrapView.getVisibility() == View.VISIBLE) {
            topWrapView.hide();
        }
    }
}
