/*
 * Holds the views of one course-history row: cover, title, subtitle, bottom progress text and a
 * media-type icon, looked up once when the row is created.
 */
package com.ximalaya.xmlyeducation.pages.studyhistory.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ximalaya.xmlyeducation.R;

public class CourseHolder extends RecyclerView.ViewHolder {

    public ImageView cover;
    public TextView title;
    public TextView subTitle;
    public TextView bottom;
    public ImageView type;


    public CourseHolder(@NonNull View itemView) {
        super(itemView);

        cover = itemView.findViewById(R.id.iv_cover);
        title = itemView.findViewById(R.id.tv_title);
        subTitle = itemView.findViewById(R.id.tv_sub_title);
        // bottom carries the progress label and type the audio or video icon set by
        // CourseItemBinder.
        bottom = itemView.findViewById(R.id.tv_bottom);
        type = itemView.findViewById(R.id.iv_type);

    }
}
