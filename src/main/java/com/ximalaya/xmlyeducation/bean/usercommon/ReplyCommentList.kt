/*
 * Pairs a reported total with one list of replies, both nullable.
 */
package com.ximalaya.xmlyeducation.bean.usercommon

class ReplyCommentList(
        var totalCount: Int?,
        var dataList: List<ReplyComment>?
)
