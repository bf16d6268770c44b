/*
 * Defines the contract between a comment-detail model and the view that shows it. The model owns
 * the reply target, liked users, sub-comments, reply count and follow state, and accepts add,
 * remove, like and reload actions. The view receives the detail with its replies, like state,
 * toasts, the empty flag and loading or refresh changes to display.
 */
package com.ximalaya.xmlyeducation.pages.usercomment

import com.ximalaya.xmlyeducation.StatusView
import com.ximalaya.xmlyeducation.bean.usercommon.ReplyComment
import com.ximalaya.xmlyeducation.bean.usercommon.ReplyCommentList
import com.ximalaya.xmlyeducation.bean.usercommon.SubCommon
import com.ximalaya.xmlyeducation.bean.usercommon.User
import com.ximalaya.xmlyeducation.bean.usercommon.UserCommentDetail

interface UserCommentContract {

    interface CommentModel {

        /**
         * 当前正在回复的对象.
         */
        fun getReplyTarget(): ReplyTarget

        fun isLoading(): Boolean
        fun getLikedUsers(): ArrayList<User>


        fun getSubComments(): ArrayList<SubCommon>


        fun getReplyCount(): Int


        fun getFollowState(): Boolean?
        fun clearReplies()

        /**
         * Takes the text to post together with the id of the comment being replied to.
         */
        fun addReply(text: CharSequence, replyCommentId : Long)

        fun removeReply(replyId: Long)
        fun setLiked(id: Long, isLike: Boolean)

        fun reload()
    }

    /**
     * Binds the view to a CommentModel through the type parameter of StatusView.
     */
    interface View : StatusView<CommentModel> {

        fun showReplyAdded(addedReply: ReplyComment)

        fun showCommentDetail(detail: UserCommentDetail?, replies: ReplyCommentList?)

        fun showLikeState(state: Boolean?)

        fun showReplyDialog(hint: CharSequence, replyName: String)

        fun showToast(text: String)
        fun showReplies(items: List<ReplyComment>)

        fun setEmptyVisible(visible: Boolean)

        /**
         * Takes the new approval flag together with the count to display.
         */
        fun updateLikeCount(approve: Boolean, num: Long)

        fun onLoadFinished()


        fun showLoading10()

        fun hideLoading()

        fun setRefreshing(b: Boolean)
    }

}
