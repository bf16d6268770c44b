/*
 * Binds one class to a row showing its name, intro, member count and cover image, and passes taps
 * to a callback the owner assigns. The holder looks up its child views once when it is created,
 * and each bind fills them from the current ClassBeanV2.
 */
package com.ximalaya.xmlyeducation.pages.discover.classes.classlist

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
import com.ximalaya.xmlyeducation.bean.classes.classesV2.ClassBeanV2
import com.ximalaya.xmlyeducation.pages.common.adapter.BaseClickAdapter

class ClassItemBinder(private var activity: Activity) : BaseClickAdapter<ClassBeanV2, ClassItemBinder.ClassViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ClassViewHolder = ClassViewHolder(inflater.inflate(R.layout.item_classv2, parent, false))

    /**
     * The owner sets this before binding; while it is null, tapping a row does nothing.
     */
    var itemClickListener: ((ClassBeanV2) -> Unit)? = null

    override fun onBindViewHolder(holder: ClassViewHolder, item: ClassBeanV2) {
        super.onBindViewHolder(holder, item)
        holder.nameView?.text = item.className
        holder.introView?.text = item.intro
        // The member count follows a fixed label, so a count of 12 shows that label followed by
        // 12.
        holder.memberView?.text = "成员${item.studentCount}"
        holder.coverView?.let {
            // Glide is tied to the activity's lifecycle and shows the placeholder color until the
            // cover loads.
            Glide.with(activity).load(item.cover)
                    .apply(RequestOptions().placeholder(R.color.color_E3E4E4))
                    .into(it)
        }
        // This is set again on every bind, so a recycled row reports the item it shows now, not
        // the one it was created for.
        holder.itemView.setOnClickListener {
            itemClickListener?.invoke(item)
        }
    }

    class ClassViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {
        private var rootView = itemview

        /**
         * The lookups are typed nullable, so a layout without one of these ids leaves that field
         * null and binding skips it.
         */
        var nameView = rootView.findViewById<TextView?>(R.id.tvClassName)
            private set
        var introView = rootView.findViewById<TextView?>(R.id.tvIntro)
            private set
        var memberView = rootView.findViewById<TextView?>(R.id.tvMember)
            private set
        var coverView = rootView.findViewById<ImageView?>(R.id.ivCover)
            private set
    }
}
