/*
 * Binds the NoneTrainItem row type by inflating a fixed layout. Binding sets nothing, so every
 * such row looks the same whatever the item holds.
 */
package com.ximalaya.xmlyeducation.pages.train.study

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.ximalaya.xmlyeducation.R
import me.drakeet.multitype.ItemViewBinder

class NoneTrainAdapter(private val context: Context?) : ItemViewBinder<NoneTrainItem, NoneTrainAdapter.NoneTrainViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): NoneTrainViewHolder {
        return NoneTrainViewHolder(inflater.inflate(R.layout.item_study_none_train, parent, false))
    }

    /**
     * Left empty because the inflated layout carries all of its content, and the item supplies no
     * fields to show.
     */
    override fun onBindViewHolder(holder: NoneTrainViewHolder, item: NoneTrainItem) {
    }

    class NoneTrainViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {
        private val rootView = itemview
        /**
         * Looked up once per holder and nullable, so a layout without ivCover still inflates.
         */
        private val coverView: ImageView? = rootView.findViewById(R.id.ivCover)

    }
}
