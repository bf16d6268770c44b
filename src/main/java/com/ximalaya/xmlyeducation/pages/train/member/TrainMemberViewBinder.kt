/*
 * Turns one training member into a list row showing avatar, name and progress text, and passes row
 * taps to an optional callback. The multitype adapter calls onCreateViewHolder to inflate the row
 * layout and onBindViewHolder for each item. Both the holder and the item are cast without a
 * check, so the binder only works when registered for TrainMemberBean and given holders it
 * created. The child views are looked up once per holder and may be null; any missing view is
 * skipped during binding.
 */
package com.ximalaya.xmlyeducation.pages.train.member

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ximalaya.xmlyeducation.R
import com.ximalaya.xmlyeducation.bean.train.member.TrainMemberBean
import me.drakeet.multitype.ItemViewBinder

class TrainMemberViewBinder(private val activity: Activity) : ItemViewBinder<Any, RecyclerView.ViewHolder>() {

    var itemClickListener: ((TrainMemberBean) -> Unit)? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, any: Any) {
        //数据和View绑定
        bindItem(holder as ViewHolder, any as TrainMemberBean)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        //创建ViewHolder
        return createViewHolder(inflater, parent)
    }

    protected fun bindItem(holder: ViewHolder, item: TrainMemberBean) {
        // The listener is set again on every bind, so a recycled row reports its current item;
        // with no callback set, taps are ignored.
        holder.itemView.setOnClickListener {
            itemClickListener?.invoke(item)
        }
        holder.nameView?.text = item.empName
        // A value of 100 or more shows as completed, 0 as not studied, and 37 as "已学习 37%".
        item.trainProgress?.let { progressInt ->
            holder.progressView?.text = if (progressInt >= 100) "已完成" else if (progressInt == 0) "未学习" else "已学习 $progressInt%"
        }
        //加载头像
        holder.avatarView?.let {
            // Glide shows the default avatar until the image loads, crops it to a circle and ties
            // the request to the activity's lifecycle.
            Glide.with(activity).load(item.avatar).apply(RequestOptions().placeholder(R.drawable.icon_default_avatar)).apply(RequestOptions.circleCropTransform()).into(it)
        }

    }

    protected fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.layout_item_train_member, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {
        /**
         * Refers to the same view as itemView.
         */
        val rootView: View = itemview
        val avatarView: ImageView? = itemView.findViewById(R.id.ivAvatar)
        val nameView: TextView? = itemView.findViewById(R.id.tvName)
        val progressView: TextView? = itemView.findViewById(R.id.tvProgress)

    }
}
