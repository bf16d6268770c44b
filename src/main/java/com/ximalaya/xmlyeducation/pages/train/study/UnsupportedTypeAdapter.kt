/*
 * Binds StudyTrainEmptyMarker rows to a fixed layout whose only behaviour is a tap handler. A tap
 * shows a long toast saying the current version does not support this task type. The context
 * passed at construction is used only for that toast.
 */
package com.ximalaya.xmlyeducation.pages.train.study

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import com.ximalaya.xmlyeducation.R
import com.ximalaya.xmlyeducation.utils.ToastUtils
import me.drakeet.multitype.ItemViewBinder

class UnsupportedTypeAdapter(val context: Context?) : ItemViewBinder<StudyTrainEmptyMarker, UnsupportedTypeAdapter.UnsupportedTypeViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): UnsupportedTypeViewHolder {
        return UnsupportedTypeViewHolder(inflater.inflate(R.layout.item_study_unsupport_type, parent, false))
    }

    override fun onBindViewHolder(holder: UnsupportedTypeAdapter.UnsupportedTypeViewHolder, item: StudyTrainEmptyMarker) {
        // The handler is set on every bind and replaces the one left from earlier use of this
        // holder.
        holder.rootView.setOnClickListener {
            // The context must be non-null when tapped, or the !! throws a NullPointerException.
            ToastUtils.showToast(context!!,"当前版本不支持该任务类型",Toast.LENGTH_LONG)
        }

    }

    class UnsupportedTypeViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {
        /**
         * Left public so onBindViewHolder can attach the tap handler to the whole row.
         */
        val rootView = itemview
        private val coverView: ImageView? = rootView.findViewById(R.id.ivCover)

    }
}
