/*
 * Shows one comment's author, time, text, like state and delete label in an inflated layout, and
 * turns taps on it into callbacks the host assigns. Each setter writes straight into the child
 * views, and a null value is skipped, so what was shown stays. Click handlers are wired inside the
 * mUser and mComment setters and read mUser, mIsLike and mIsCanDelete only when tapped, but the
 * like toggle works only once mLike has been set.
 */
package com.ximalaya.xmlyeducation.views.usercommon

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ximalaya.xmlyeducation.R
import com.ximalaya.xmlyeducation.bean.usercommon.User
import com.ximalaya.xmlyeducation.utils.TextFormatUtils
import com.ximalaya.xmlyeducation.widgets.ShapedImageView

/**
 * 此类为评论列表的评论详情主体部分
 */
class CommentDetailMainView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defAttrStyle: Int = 0) : ConstraintLayout(context, attributeSet, defAttrStyle) {

    /**
     * Receives the id of the current mUser when the avatar or the name is tapped.
     */
    var onUserNameProfileClickListener: ((Long) -> Unit)? = null
    /**
     * Receives the comment id and the current mUser's name, which is null if no user was set, when
     * the reply label or the content is tapped.
     */
    var onReplyListener: ((Long, String?) -> Unit)? = null
    var onLikeClickListener: ((Long, Boolean?) -> Unit)? = null
    var onDeleteClickListener: ((Long, Boolean) -> Unit)? = null
    /**
     * Holds the like state that the like button toggles, and is updated only through the mLike
     * setter.
     */
    var mIsLike: Boolean? = null

    init {
        // Inflating here, before any setter can run, lets every findViewById in the setters find
        // its child view.
        inflate(context, R.layout.layout_view_comment_reply, this)
    }

    var mUser: User? = null
        set(value) {
            value?.let { user ->

                field = user
                findViewById<AppCompatTextView>(R.id.tvName).text = user.name
                Glide.with(context)
                        .load(user.profilePhotoUrl)
                        .apply(RequestOptions.placeholderOf(R.drawable.icon_default_avatar))
                        .into(findViewById<ShapedImageView>(R.id.ivProfilePhoto))
                findViewById<ShapedImageView>(R.id.ivProfilePhoto).setOnClickListener {
                    onUserNameProfileClickListener?.invoke(user.id)
                }
                findViewById<AppCompatTextView>(R.id.tvName).setOnClickListener {
                    onUserNameProfileClickListener?.invoke(user.id)
                }
            }
        }

    var mTime: Long? = null
        set(value) {
            value?.let {
                // Formats the timestamp with the shared comment-time formatter.
                val timeText = TextFormatUtils.formatCommentTime(it)
                findViewById<AppCompatTextView>(R.id.tvTime).text = timeText
            }
        }

    var mComment: Pair<String, Long>? = null
        set(value) {
            value?.let {
                findViewById<AppCompatTextView>(R.id.tvContent).text = it.first
                findViewById<AppCompatTextView>(R.id.tvReply).setOnClickListener { _ ->
                    onReplyListener?.invoke(it.second, mUser?.name)
                }
                findViewById<AppCompatTextView>(R.id.tvContent).setOnClickListener { _ ->
                    onReplyListener?.invoke(it.second, mUser?.name)
                }
                // If mIsLike is true, a tap sets mLike to false, which swaps in the default icon,
                // and then reports (id, false); if the like state was never set, nothing toggles
                // and null is reported.
                findViewById<AppCompatImageView>(R.id.ivLike).setOnClickListener { _ ->
                    mIsLike?.let { isLike -> mLike = !isLike }
                    onLikeClickListener?.invoke(it.second, mIsLike)
                }
                // A null mIsCanDelete is reported as false.
                findViewById<AppCompatTextView>(R.id.tvDelete).setOnClickListener { _ ->
                    onDeleteClickListener?.invoke(it.second, mIsCanDelete ?: false)
                }
            }
        }

    var mLike: Boolean? = null
        set(value) {
            value?.let {
                mIsLike = value
                Glide.with(context)
                        .load(if (it) R.drawable.user_common_ic_thumb_up_active else R.drawable.user_common_ic_thumb_up_default)
                        .apply(RequestOptions().placeholder(R.drawable.user_common_ic_thumb_up_default))
                        .into(findViewById<AppCompatImageView>(R.id.ivLike))
            }
        }

    var mIsCanDelete: Boolean? = null
        set(value) {
            field = value
            // Null counts as false, and INVISIBLE keeps the label's space in the layout.
            if (value == true) {
                findViewById<AppCompatTextView>(R.id.tvDelete).visibility = View.VISIBLE
            } else {
                findViewById<AppCompatTextView>(R.id.tvDelete).visibility = View.INVISIBLE
            }
        }
}
