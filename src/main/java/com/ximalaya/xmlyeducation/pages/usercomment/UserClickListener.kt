/*
 * Click listener that opens the member page for a fixed user id through CommentReplyHelper, using
 * the fragment held by the comment holder.
 */
package com.ximalaya.xmlyeducation.pages.usercomment

import android.view.View
import com.ximalaya.xmlyeducation.bean.usercommon.UserComment
import com.ximalaya.xmlyeducation.pages.usercomment.helper.CommentReplyHelper
import kotlin.jvm.internal.Ref

private class UserClickListener(private val userId: Long, private val holder: UserCommentFragment.CommentHolder, private val ref: Ref.ObjectRef<*>, private val comment: UserComment) : View.OnClickListener {
    override fun onClick(v: View?) {
        CommentReplyHelper.openMemberPageFromFragment(holder.fragment, userId)
    }
}
