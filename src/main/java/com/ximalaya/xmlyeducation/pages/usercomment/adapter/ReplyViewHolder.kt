/*
 * Holds one reply row, caching its reply item view when the holder is created.
 */
package com.ximalaya.xmlyeducation.pages.usercomment.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import com.ximalaya.xmlyeducation.R
import com.ximalaya.xmlyeducation.views.usercommon.CommentReplyItemView

class ReplyViewHolder(item: View): RecyclerView.ViewHolder(item){

    val replyItemView: CommentReplyItemView = item.findViewById(R.id.commentReplyItemView)

}
