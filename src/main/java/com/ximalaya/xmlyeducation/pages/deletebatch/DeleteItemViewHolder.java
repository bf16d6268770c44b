/*
 * Holds the title, duration and size text views of a lesson row on top of the selectable holder,
 * and looks them up once when the holder is built.
 */
package com.ximalaya.xmlyeducation.pages.deletebatch;

import android.view.View;
import android.widget.TextView;

import com.ximalaya.ting.android.xmplaysdk.video.R;
import com.ximalaya.xmlyeducation.pages.minedownload.adapter.SelectableViewHolder;

/**
 * Module: DeleteItemViewHolder
 * <p>
 * Description:编辑页面课时信息view
 */

public class DeleteItemViewHolder extends SelectableViewHolder {

    public TextView titleView, durationView, sizeView;
    public DeleteItemViewHolder(View view) {
        super(view);
        // The title id comes from the video SDK's R class, and the other two ids come from the
        // app's R class.
        titleView = (TextView) view.findViewById(R.id.tv_title);
        durationView = (TextView) view.findViewById(com.ximalaya.xmlyeducation.R.id.tv_duration);
        sizeView = (TextView) view.findViewById(com.ximalaya.xmlyeducation.R.id.tv_size);
    }
}
