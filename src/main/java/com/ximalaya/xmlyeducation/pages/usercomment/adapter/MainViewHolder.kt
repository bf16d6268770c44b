/*
 * Holds one main-comment row: the comment body view and the like/reply summary view beneath it.
 */
package com.ximalaya.xmlyeducation.pages.usercomment.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import com.ximalaya.xmlyeducation.R
import com.ximalaya.xmlyeducation.views.usercommon.CommentDetailMainView
import com.ximalaya.xmlyeducation.views.usercommon.CommentReplyLikeView

class MainViewHolder(item: View) : RecyclerView.ViewHolder(item){
    /**
     * Both views are looked up once, when the holder is created.
     */
    val mainView: CommentDetailMainView = item.findViewById(R.id.commentDetailView)
    val replyLikeView: CommentReplyLikeView = item.findViewById(R.id.replyLikeView)
}
