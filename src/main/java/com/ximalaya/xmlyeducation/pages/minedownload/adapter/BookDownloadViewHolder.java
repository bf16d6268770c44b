/*
 * Holds the views of one downloaded-book row: cover, title, duration, size and progress, each
 * looked up once by id from the inflated row. The title id is taken from the video player SDK's R
 * class rather than the app's. The select view is found by the parent holder.
 */
package com.ximalaya.xmlyeducation.pages.minedownload.adapter;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ximalaya.xmlyeducation.R;

public class BookDownloadViewHolder extends SelectableViewHolder {
    @NonNull
    public ImageView cover;
    @NonNull
    public TextView title;
    public TextView duration;
    public TextView size;
    public TextView progress;
    public BookDownloadViewHolder(@NonNull View itemView) {
        super(itemView);
        cover = itemView.findViewById(R.id.iv_cover);
        title = itemView.findViewById(com.ximalaya.ting.android.xmplaysdk.video.R.id.tv_title);
        duration = itemView.findViewById(R.id.tv_duration);
        size = itemView.findViewById(R.id.tv_size);
        progress = itemView.findViewById(R.id.tv_progress);
    }
}
