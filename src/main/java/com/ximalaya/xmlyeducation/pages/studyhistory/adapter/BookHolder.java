/*
 * Caches the cover, title, subtitle and progress views of one book-history row so binding does not
 * search the layout again.
 */
package com.ximalaya.xmlyeducation.pages.studyhistory.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ximalaya.xmlyeducation.R;

public class BookHolder extends RecyclerView.ViewHolder {

    public TextView progress;
    public ImageView cover;
    public TextView title;
    public TextView subTitle;


    /**
     * Package-private, so rows are created only from within the adapter package, such as by
     * BookItemBinder.
     */
    BookHolder(View itemView) {
        super(itemView);

        cover = itemView.findViewById(R.id.iv_cover);
        progress = itemView.findViewById(R.id.tv_study_progress);
        title = itemView.findViewById(R.id.tv_title);
        subTitle = itemView.findViewById(R.id.tv_sub_title);
    }
}
