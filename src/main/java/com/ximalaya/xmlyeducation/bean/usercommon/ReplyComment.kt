/*
 * Plain holder for one reply as the server sends it; every field is nullable and mutable, with no
 * parsing or validation.
 */
package com.ximalaya.xmlyeducation.bean.usercommon

class ReplyComment(
        var commentId: Long?,//: "评论ID"
        var content: String?,//: "评论内容"
        var createTime: Long?,//: "评论时间"
        var likeRel: Boolean?,//: "是否点赞"
        var isCanDelete: Boolean?,//: "是否可以删除评论"
        var parentUser: User?,//: "回复的用户信息，如果有此字段，代表是回复某人（可能为null）"
        var parentCommentId: Long?,//: "被评论的评论ID（可能为null）"
        var user: User?//: "评论的用户"
)
