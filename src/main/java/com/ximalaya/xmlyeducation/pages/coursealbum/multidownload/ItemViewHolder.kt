/*
 * ViewHolder whose item view is always a new SelectableDownloadItemView built from the given
 * context.
 */
package com.ximalaya.xmlyeducation.pages.coursealbum.multidownload

import android.content.Context
import android.support.v7.widget.RecyclerView
import com.ximalaya.xmlyeducation.views.SelectableDownloadItemView

/**
 * 具体的选择项目的ViewHolder
 */
class ItemViewHolder(
    context: Context
) : RecyclerView.ViewHolder(
    SelectableDownloadItemView(context)
){

    /**
     * Casts itemView back to the concrete view type, and yields null if it is any other view.
     */
    fun getItemView(): SelectableDownloadItemView? =
        if (this.itemView is SelectableDownloadItemView) this.itemView as SelectableDownloadItemView else null

}
