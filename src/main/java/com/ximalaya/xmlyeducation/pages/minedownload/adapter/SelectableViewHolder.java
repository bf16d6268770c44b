/*
 * Base row holder that finds the row's tv_select image once, so selectable adapters can show, hide
 * and swap its check icon.
 */
package com.ximalaya.xmlyeducation.pages.minedownload.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.ximalaya.xmlyeducation.R;

public class SelectableViewHolder extends RecyclerView.ViewHolder {
    public ImageView selectView;
    public SelectableViewHolder(View itemView) {
        super(itemView);
        selectView = itemView.findViewById(R.id.tv_select);
    }
}
