/*
 * Looks up the avatar ImageView and name TextView once per member row view, so binding does not
 * search the view tree again.
 */
package com.ximalaya.xmlyeducation.pages.discover.classes.detail

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ximalaya.xmlyeducation.R

class ClassMemberViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val avatarView = itemView?.findViewById<ImageView>(R.id.imgMemberAvatar)
    val nameView = itemView?.findViewById<TextView>(R.id.tvMemberName)
}
