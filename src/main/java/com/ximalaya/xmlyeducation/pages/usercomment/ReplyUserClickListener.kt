/*
 * Click listener that opens the member page of the user a sub-comment replies to, through
 * CommentReplyHelper and the holder's fragment. When replyTo or its id is null, the click does
 * nothing.
 */
package com.ximalaya.xmlyeducation.pages.usercomment

import android.view.View
import com.ximalaya.xmlyeducation.bean.usercommon.SubCommon
import com.ximalaya.xmlyeducation.bean.usercommon.UserComment
import com.ximalaya.xmlyeducation.pages.usercomment.helper.CommentReplyHelper
import kotlin.jvm.internal.Ref

private class ReplyUserClickListener(private val common: SubCommon, private val holder: UserCommentFragment.CommentHolder, private val ref: Ref.ObjectRef<*>, private val comment: UserComment) : View.OnClickListener {
    override fun onClick(v: View?) {
        common.replyTo?.id?.let { CommentReplyHelper.openMemberPageFromFragment(holder.fragment, it) }
    }

}
