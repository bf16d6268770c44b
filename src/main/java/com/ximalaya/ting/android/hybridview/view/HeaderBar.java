/*
 * Inflates the header layout that the app supplies, looked up by name through HybridEnv. When the
 * lookup gives no positive id, view stays null, getView returns null, and show and hide do
 * nothing.
 */
package com.ximalaya.ting.android.hybridview.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.ximalaya.ting.android.hybridview.HybridEnv;

/**
 * 网页上方的头部，布局由应用以 hybrid_header_bar 提供；应用没有此布局时不显示头部
 */
public class HeaderBar {
    private View view;

    public HeaderBar(Context context) {
        int layoutId = HybridEnv.getResourceId("hybrid_header_bar", "layout");
        if (layoutId > 0) {
            // Inflated without a parent, so the caller has to add the returned view to a container
            // itself.
            view = LayoutInflater.from(context).inflate(layoutId, null);
        }
    }

    public View getView() {
        return view;
    }

    public void show() {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }
}
