/*
 * Holds the id and display name of the comment the reply box currently answers. Both come from the
 * constructor, and afterwards only the id can be changed.
 */
package com.ximalaya.xmlyeducation.pages.usercomment

/**
 * 表示当前回复框正在回复的评论及回复的信息
 */
class ReplyTarget (replyCommentId: Long?, replyName: String?) {
    /**
     * 当前正在回复的回复.
     */
    private var replyCommentId: Long? = null

    /**
     * 当前正在回复的名字.
     */
    private var replyName: String? = null

    init {
        this.replyCommentId = replyCommentId
        this.replyName = replyName
    }


    fun getReplyCommentId(): Long? {
        return replyCommentId
    }

    /**
     * Passing null clears the id; the name keeps its constructed value.
     */
    fun setReplyCommentId(commentId: Long?) {
        replyCommentId = commentId
    }

    fun getReplyName(): String? {
        return replyName
    }
}
