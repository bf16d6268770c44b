/*
 * Handles a tap on a reply row shown under a comment. It first applies a purchase gate chosen by
 * the activity that hosts the view, then either deletes the reply or opens the reply input for it.
 * Under AudioPlayActivity the static trialRestricted flag decides the gate, and under any other
 * host the static CourseAlbumActivity.needBuy flag does. A blocked tap only shows the excute_buy
 * toast and returns, so neither deletion nor reply happens.
 */
package com.ximalaya.xmlyeducation.pages.usercomment

import android.view.View
import com.ximalaya.xmlyeducation.R
import com.ximalaya.xmlyeducation.bean.usercommon.SubCommon
import com.ximalaya.xmlyeducation.bean.usercommon.UserComment
import com.ximalaya.xmlyeducation.pages.audioplay.AudioPlayActivity
import com.ximalaya.xmlyeducation.pages.coursealbum.CourseAlbumActivity
import com.ximalaya.xmlyeducation.pages.usercomment.helper.CommentReplyHelper
import com.ximalaya.xmlyeducation.views.usercommon.SecondaryUserCommonItemView
import com.ximalaya.xmlyeducation.utils.ToastUtils
import kotlin.jvm.internal.Ref

private class CommentActionClickListener(private val itemView: SecondaryUserCommonItemView, private val common: SubCommon, private val userId: Long, private val holder: UserCommentFragment.CommentHolder, private val ref: Ref.ObjectRef<*>, private val comment: UserComment) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (itemView.context is CourseAlbumActivity) {
            if (CourseAlbumActivity.needBuy) {
                ToastUtils.showToast(itemView.context.applicationContext, R.string.excute_buy, 0)
                return
            }
        } else if (itemView.context is AudioPlayActivity) {
            if (AudioPlayActivity.trialRestricted) {
                ToastUtils.showToast(itemView.context.applicationContext, R.string.excute_buy, 0)
                return
            }
        } else {
            // A host that is neither of the two activities above still falls back to the course
            // album's needBuy flag.
            if (CourseAlbumActivity.needBuy) {
                ToastUtils.showToast(itemView.context.applicationContext, R.string.excute_buy, 0)
                return
            }
        }
        // canDelete is a nullable Boolean, so null counts as false and takes the reply branch.
        // Deletion also needs an activity that is not finishing and a resource already loaded in
        // the view model; otherwise the tap does nothing.
        if (common.canDelete == true) {
            holder.fragment.activity?.takeIf { !it.isFinishing }?.let { activity ->
                holder.fragment.viewModel?.resource?.value?.let { resource ->
                    holder.deleteSubComment(activity, resource.resourceId, resource.resourceType, comment.id, common)
                }
            }
        } else {
            // Opens the reply input aimed at the tapped sub-comment. It passes the sub-comment id,
            // the name from common.from, the parent comment id, the target user id and that user's
            // cached name, which may be null.
            holder.fragment.viewModel?.let { viewModel ->
                CommentReplyHelper.openCommentInputFromViewModel(
                        holder.fragment,
                        viewModel,
                        common.id,
                        common.from.name,
                        comment.id,
                        userId, holder.fragment.viewModel?.userNameCache?.get(userId))
            }
        }
    }
}
