/*
 * Holds the views of one downloaded-course row, found by id once from the inflated layout. The
 * same tv_select view is looked up twice: by the parent as selectView and here as selectView2,
 * which the course binder hides. The title id is taken from the video player SDK's R class.
 */
package com.ximalaya.xmlyeducation.pages.minedownload.adapter;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ximalaya.xmlyeducation.R;

public class CourseDownloadViewHolder extends SelectableViewHolder {
    @NonNull
    public ImageView cover;
    @NonNull
    public TextView title;
    public TextView mediaCount;
    public ImageView arrowView;
    public ImageView typeView;
    public TextView size;
    public ImageView selectView2;

    public CourseDownloadViewHolder(@NonNull View itemView) {
        super(itemView);
        cover = itemView.findViewById(R.id.iv_cover);
        title = itemView.findViewById(com.ximalaya.ting.android.xmplaysdk.video.R.id.tv_title);
        selectView2 = itemView.findViewById(R.id.tv_select);
        mediaCount = itemView.findViewById(R.id.tv_media_count);
        size = itemView.findViewById(R.id.tv_size);
        arrowView = itemView.findViewById(R.id.tv_ic_arrow);
        typeView = itemView.findViewById(R.id.tv_ic_type);
    }
}
