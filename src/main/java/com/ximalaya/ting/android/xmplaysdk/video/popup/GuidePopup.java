/*
 * A full-screen overlay that shows the guide layout and closes when tapped anywhere. isShowDrag
 * decides whether the drag image is shown; when it is hidden it is made INVISIBLE, so it still
 * takes up its space in the layout.
 */
package com.ximalaya.ting.android.xmplaysdk.video.popup;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.ximalaya.ting.android.xmplaysdk.video.R;

public class GuidePopup extends PopupWindow {

    public GuidePopup(@NonNull Context context, boolean isShowDrag) {
        View view = LayoutInflater.from(context).inflate(R.layout.video_guide, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Outside touches are not used to dismiss the popup; the content click listener below
        // dismisses it instead.
        setOutsideTouchable(false);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ImageView imageView = view.findViewById(R.id.dragview_Id);
        if (isShowDrag == true) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.INVISIBLE);
        }
    }
}
