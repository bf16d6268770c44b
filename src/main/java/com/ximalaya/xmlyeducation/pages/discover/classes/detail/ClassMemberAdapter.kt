/*
 * Base RecyclerView adapter that shows class members as rows with an avatar and a name. Subclasses
 * supply the member list and the Activity used for Glide loads, and may override holder creation
 * or binding. Tapping a row passes that row's member to itemClickListener.
 */
package com.ximalaya.xmlyeducation.pages.discover.classes.detail

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ximalaya.xmlyeducation.R
import com.ximalaya.xmlyeducation.bean.classes.detail.ClassMember

abstract class ClassMemberAdapter(): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read when a row is tapped, not when it is bound, so a listener set after binding still takes
     * effect.
     */
    var itemClickListener: ((member: ClassMember) -> Unit)? = null

    /**
     * Called on every bind and by getItemCount, so its size must cover every position that is
     * bound.
     */
    abstract fun getMembers(): List<ClassMember>
    abstract fun getActivity(): Activity

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder returns createItemViewHolder's result, which
        // is typed ClassMemberViewHolder.
        bindItem(holder as ClassMemberViewHolder, position)
    }

    override fun onCreateViewHolder(parent: android.view.ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    open fun bindItem(holder: ClassMemberViewHolder, position: Int) {
        val classMember = getMembers().get(position)
        holder.avatarView?.let {
            // The avatar is circle-cropped, and the default avatar drawable is the placeholder
            // while the image loads.
            Glide.with(getActivity())
                .load(classMember.avatar)
                .apply(RequestOptions.circleCropTransform())
                .apply(RequestOptions.placeholderOf(R.drawable.icon_default_avatar))
                .into(it)
       }
       holder.nameView?.let {
           it.text = classMember.empName
       }

        holder.itemView.setOnClickListener {
            itemClickListener?.invoke(classMember)
        }
    }

    override fun getItemCount(): Int {
        return getMembers().size
    }

    open fun createItemViewHolder(parent: android.view.ViewGroup, viewType: Int): ClassMemberViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_class_member, parent, false)
        return ClassMemberViewHolder(v)
    }

}
