/*
 * Binds a mixed list of main comments and replies, supplied by a subclass through getItems, into
 * two kinds of RecyclerView rows. getItemViewType maps each item's class to a view type,
 * onCreateViewHolder inflates the matching holder, and onBindViewHolder hands the item to a bind
 * method that copies its fields into the custom views. Callbacks set by the host are kept in
 * fields and passed to the views only at bind time, so rows bound earlier keep whatever callback
 * was set then. Taps on user names open the member page through the subclass's activity.
 */
package com.ximalaya.xmlyeducation.pages.usercomment.adapter

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ximalaya.xmlyeducation.R
import com.ximalaya.xmlyeducation.bean.usercommon.ReplyComment
import com.ximalaya.xmlyeducation.bean.usercommon.User
import com.ximalaya.xmlyeducation.bean.usercommon.UserCommentDetail
import com.ximalaya.xmlyeducation.pages.discover.classes.member.MemberPageActivity
import com.ximalaya.xmlyeducation.views.usercommon.CommentReplyLikeView
import com.ximalaya.xmlyeducation.views.usercommon.CommonLikeView

/**
 * 评论适配器
 */
abstract class CommentAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    /**
     * This list drives the count, the view types and the binding. Items that are neither
     * UserCommentDetail nor ReplyComment get type -1, which inflates a reply row that is never
     * bound.
     */
    abstract fun getItems(): MutableList<Any>

    /**
     * May return null, in which case startMemberPage does nothing.
     */
    abstract fun getActivity(): Activity?

    private var onUserNameProfileClick: ((Long?) -> Unit)? = null
    private var onContentClick: ((Long?, String?, Boolean) -> Unit)? = null
    private var onReply: ((Long?, String?) -> Unit)? = null
    private var onLikeClick: ((Long?, Boolean) -> Unit)? = null
    /**
     * Replaced on every bindMainComment call, so it always acts on the main comment bound most
     * recently.
     */
    private var onLikeUserChange: ((User?, Boolean) -> Unit)? = null
    private var onDeleteClick: ((Long?, Boolean) -> Unit)? = null

    fun setOnUserNameProfileClickListener(callback: ((Long?) -> Unit)?) {
        onUserNameProfileClick = callback
    }

    fun setOnReplyListener(callback: ((Long?, String?) -> Unit)?) {
        onReply = callback
    }

    fun setOnLikeClickListener(callback: ((Long?, Boolean) -> Unit)?) {
        onLikeClick = callback
    }

    /**
     * Null until a main row has been bound.
     */
    fun getOnLikeUserChange() = onLikeUserChange

    fun setOnDeleteClickListener(callback: ((Long?, Boolean) -> Unit)?){
        onDeleteClick = callback
    }

    fun setOnContentClickListener(callback: ((Long?, String?, Boolean) -> Unit)?){
        onContentClick = callback
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = getItems()[position]
        when(holder){
            is MainViewHolder -> {
                // If the item does not match the holder, binding stops and the row keeps its old
                // contents.
                if (data !is UserCommentDetail) return
                bindMainComment(holder, data)
            }
            is ReplyViewHolder -> {
                if (data !is ReplyComment) return
                bindReplyComment(holder, data)
            }
        }

    }

    private fun bindReplyComment(holder: ReplyViewHolder, data: ReplyComment) {
        holder.replyItemView.apply {
            mTime = data.createTime
            mUser = data.user
            mIsCanDelete = data.isCanDelete
            val commentId = data.commentId
            val content = data.content
            // mComment is set only when both content and id are present; otherwise it is cleared.
            if (commentId != null && content != null) {
                mComment = Triple(content, commentId, data.parentUser)
            } else {
                mComment = null
            }
            onUserNameProfileClickListener = onUserNameProfileClick
            onUserNameClickListener = onUserNameProfileClick
            // The view's listener passes a nullable flag, and this wrapper maps null to false
            // before calling the stored callback.
            onContentClickListener = onContentClick?.let { click -> { id: Long, name: String?, canDelete: Boolean? -> click(id, name, canDelete ?: false) } }
        }
    }

    private fun bindMainComment(holder: MainViewHolder, data: UserCommentDetail) {
        holder.mainView.apply {
            if (data.content != null && data.commentId != null) {
                mComment = Pair(data.content!!, data.commentId!!)
            }
            mIsCanDelete = data.isCanDelete
            mUser = data.user
            mTime = data.createTime
            mLike = data.likeRel
            // Name taps on a main comment go straight to startMemberPage and do not use
            // onUserNameProfileClick.
            onUserNameProfileClickListener = {
                startMemberPage(it)
            }
            // Maps a null like state to false, in the same way as the content callback for
            // replies.
            onLikeClickListener = onLikeClick?.let { click -> { id: Long, like: Boolean? -> click(id, like ?: false) } }
            onReplyListener = onReply
            onDeleteClickListener = onDeleteClick
        }
        holder.replyLikeView.mLikeView.let {
            it.maxUserNameToDisplay = 5
            bindLikeUsers(data, holder.replyLikeView, it)
        }
        // 用户点赞时数据的改变
        onLikeUserChange = { user: User?, like: Boolean ->
            if (user != null) {
                // Liking puts the user at the head of likeUsers and adds one to likeCount, while
                // unliking removes the user and subtracts one. A null count stays null because of
                // the safe calls. Afterwards the like row is rebound.
                if (like) {
                    data.likeUsers?.add(0, user)
                    data.likeCount = data.likeCount?.plus(1)
                } else {
                    data.remove(user)
                    data.likeCount = data.likeCount?.minus(1)
                }
                bindLikeUsers(data, holder.replyLikeView, holder.replyLikeView.mLikeView)
            }
        }
    }

    private fun bindLikeUsers(data: UserCommentDetail, replyLikeView: CommentReplyLikeView,
                              commonLikeView: CommonLikeView) {
        val users = data.likeUsersName
        // A null or empty name list hides the whole reply/like view.
        if (users != null && users.isNotEmpty()) {
            replyLikeView.visibility = View.VISIBLE
            commonLikeView.userNameList = users
            // If likeCount is null, the number of names is used instead, so three names give a
            // count of 3.
            commonLikeView.userCount = data.likeCount ?: users.size
            // pos indexes likeUsers, so that list must match likeUsersName in order and length.
            commonLikeView.onUserNameClickListener = { pos, _ ->
                startMemberPage(data.likeUsers!![pos].id)
            }
        }else{
            replyLikeView.visibility = View.GONE
        }
    }

    private fun startMemberPage(it: Long?) {
        val activity = getActivity()
        // Only ids greater than -1 open the page, and the id is passed as the "user_id" extra.
        if (activity != null && it != null && it > -1) {
            activity.startActivity(
                    Intent(activity,MemberPageActivity::class.java)
                            .putExtra("user_id",it))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Type 1 gives a main row, and every other type, -1 included, gets the reply layout.
        return when(viewType){
            1 -> {
                MainViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_item_comment_main,parent,false))
            }
            else -> ReplyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_item_comment_reply, parent, false))
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when(getItems()[position]){
            is UserCommentDetail -> 1
            is ReplyComment -> 2
            else -> -1
        }
    }

    override fun getItemCount() = getItems().size

    companion object
}
