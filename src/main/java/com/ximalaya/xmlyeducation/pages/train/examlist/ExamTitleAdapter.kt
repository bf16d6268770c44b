/*
 * Binds ExamPageData as a header row that states how many exams there are. It is registered
 * through the multitype ItemViewBinder, which inflates item_train_title and fills one text view
 * from totalCount.
 */
package com.ximalaya.xmlyeducation.pages.train.examlist

import android.annotation.SuppressLint
import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ximalaya.xmlyeducation.R
import kotlinx.android.synthetic.main.item_train_title.view.*
import me.drakeet.multitype.ItemViewBinder

class ExamTitleAdapter(private val activity: Activity) : ItemViewBinder<ExamPageData, ExamTitleAdapter.TitleViewHolder>() {

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: TitleViewHolder, item: ExamPageData) {
        // For example, totalCount 8 gives "共8个考试". A null totalCount is joined as the text null.
        holder.titleView?.text = "共" + item.totalCount + "个考试"
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): TitleViewHolder {
        return TitleViewHolder(inflater.inflate(R.layout.item_train_title, parent, false))
    }

    /**
     * Looks up the title view once when the holder is created, so binding only sets its text.
     */
    class TitleViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {
        private val rootView: View = itemview
        val titleView: TextView? = rootView.tvTitle
    }
}
