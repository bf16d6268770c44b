/*
 * Renders one reply row of a comment thread and forwards taps to callbacks the host assigns.
 * Setters write straight into the inflated child views. A null user or time is skipped, while a
 * null mComment clears the content. The content can start with a clickable reply prefix naming the
 * user being answered. A tap elsewhere on the content reports the reply's id together with the
 * current mUser name and mIsCanDelete, both read at tap time.
 */
package com.ximalaya.xmlyeducation.views.usercommon

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.AppCompatTextView
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ximalaya.xmlyeducation.R
import com.ximalaya.xmlyeducation.app.MainApplication
import com.ximalaya.xmlyeducation.app.ServiceKeys
import com.ximalaya.xmlyeducation.bean.usercommon.User
import com.ximalaya.xmlyeducation.service.account.AccountDelegate
import com.ximalaya.xmlyeducation.utils.TextFormatUtils
import com.ximalaya.xmlyeducation.widgets.ShapedImageView
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 此类为评论列表的评论回复列表项UI
 */
class CommentReplyItemView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defAttrStyle: Int = 0) : ConstraintLayout(context, attributeSet, defAttrStyle) {

    /**
     * Looked up on every read; gives -1 when the account service, the current account or the uid
     * is missing.
     */
    val mId: Long
        get() {
            val accountService = MainApplication.getInstance().getService(ServiceKeys.accountKey) as AccountDelegate?
            return accountService?.currentAccount()?.userInfo?.uid ?: -1
        }
    var format = SimpleDateFormat("yyyy-MM-dd-HH:mm:ss", Locale.CHINA)
    var onUserNameProfileClickListener: ((Long) -> Unit)? = null
    var onReplyListener: ((Long) -> Unit)? = null
    /**
     * Receives the reply id, the current mUser name and the delete permission, where the last two
     * may be null.
     */
    var onContentClickListener: ((Long, String?, Boolean?) -> Unit)? = null
    /**
     * Receives the id of the user being replied to when that name is tapped inside the content.
     */
    var onUserNameClickListener: ((Long) -> Unit)? = null
    var mIsCanDelete: Boolean? = null

    init {
        // Must run before any setter, so that the findViewById calls in the setters resolve.
        inflate(context, R.layout.layout_comment_reply_item, this)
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
                val timeText = TextFormatUtils.formatCommentTime(it)
                findViewById<AppCompatTextView>(R.id.tvTime).text = timeText
            }
        }

    /**
     * First is the reply text, second the reply id passed to the callbacks, and third the user
     * being answered, or null for a plain reply.
     */
    var mComment: Triple<String, Long, User?>? = null
        set(value) {
            // null clears what a recycled row showed for an earlier reply.
            if (value == null) {
                findViewById<AppCompatTextView>(R.id.tvContent).text = null
                findViewById<AppCompatTextView>(R.id.tvContent).setOnClickListener(null)
            }
            value?.let {
                val replyUser = it.third
                // Without LinkMovementMethod, the clickable span inside the text would not receive
                // taps.
                findViewById<AppCompatTextView>(R.id.tvContent).movementMethod = LinkMovementMethod.getInstance()
                // For example, a third value of user A with id 7 and a first value of "hi" gives
                // "回复 A: hi", and tapping A calls onUserNameClickListener(7).
                findViewById<AppCompatTextView>(R.id.tvContent).text = SpannableStringBuilder().apply {
                    replyUser?.let {
                        // the first parameter keeps its default value
                        val replyName = TextFormatUtils.createClickableText(userName = it.name) { _ -> onUserNameClickListener?.invoke(replyUser.id) }
                        append("回复 ")
                        append(replyName)
                        append(": ")
                    }
                    append(it.first)
                }
                // One tap fires both callbacks, with the reply callback first.
                findViewById<AppCompatTextView>(R.id.tvContent).setOnClickListener { _ ->
                    onReplyListener?.invoke(it.second)
                    onContentClickListener?.invoke(it.second, mUser?.name, mIsCanDelete)
                }
            }
        }
}
