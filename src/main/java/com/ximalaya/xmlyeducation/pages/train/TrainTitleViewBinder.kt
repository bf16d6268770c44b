/*
 * Draws the training header row: an item binder for the multitype RecyclerView library that
 * inflates a title layout and fills its text view with the header's total count. For a count of
 * 12, the text reads 共12个培训 ("12 trainings in total").
 */
package com.ximalaya.xmlyeducation.pages.train

import android.annotation.SuppressLint
import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ximalaya.xmlyeducation.R
import com.ximalaya.xmlyeducation.bean.train.TrainDataBean

import me.drakeet.multitype.ItemViewBinder

class TrainTitleViewBinder(private val activity: Activity) : ItemViewBinder<TrainDataBean, TrainTitleViewBinder.TitleViewHolder>() {

    class TitleViewHolder(private val itemview: View) : RecyclerView.ViewHolder(itemview) {
        /**
         * The view is looked up once per holder and kept nullable, so if the layout lacks that id,
         * binding does nothing.
         */
        val titleView: TextView? = itemview.findViewById<View>(R.id.tvTitle) as TextView?
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: TitleViewHolder, item: TrainDataBean) {
        holder.titleView?.text = "共" + item.totalCount + "个培训"
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): TitleViewHolder {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        val view = inflater.inflate(R.layout.item_train_title, parent, false)
        return TitleViewHolder(view)
    }
}
