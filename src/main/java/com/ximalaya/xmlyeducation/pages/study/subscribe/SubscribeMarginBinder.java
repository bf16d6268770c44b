/*
 * Binds ActionItem rows the way the base TitleBinder does, then gives the title layout fixed
 * margins.
 */
package com.ximalaya.xmlyeducation.pages.study.subscribe;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.AndroidUtils;
import com.ximalaya.xmlyeducation.pages.common.adapter.TitleBinder;
import com.ximalaya.xmlyeducation.pages.common.model.ActionItem;

public class SubscribeMarginBinder extends TitleBinder {


    public SubscribeMarginBinder(Context context) {
        super(context);
    }

    @Override
    protected void bindTitle(@NonNull TitleHolder holder, @NonNull ActionItem item) {
        super.bindTitle(holder, item);

        final ViewGroup.LayoutParams params = holder.titleLayout.getLayoutParams();
        // A new LinearLayout.LayoutParams built from the old params keeps their width and height,
        // so only the margins change: 16dp left and right, 21dp top and 0 bottom, converted to
        // pixels by dp2px.
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(params);
        final int marginTop = AndroidUtils.dp2px(context, 21);
        final int marginLeft = AndroidUtils.dp2px(context, 16);
        lp.setMargins(marginLeft, marginTop, marginLeft, 0);
        holder.titleLayout.setLayoutParams(lp);
    }
}
