package com.ximalaya.xmlyeducation.views.usercommon

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.View
import com.ximalaya.xmlyeducation.utils.TextFormatUtils

/**
 * "甲、乙 等N人觉得很赞": the names of users who liked, each one clickable.
 */
class CommonLikeView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0) : AppCompatTextView(context, attributeSet, defStyle) {

    init {
        movementMethod = LinkMovementMethod.getInstance()
    }

    var userNameList: List<String> = emptyList()
        set(value) {
            field = value
            showLikes()
        }

    var userCount: Int = 0
        set(value) {
            field = value
            showLikes()
        }

    /**
     * Gets the index of the tapped name in userNameList, and the name.
     */
    var onUserNameClickListener: ((Int, String) -> Unit)? = null

    /** How many liker names are shown before the count takes over. */
    var maxUserNameToDisplay: Int = Int.MAX_VALUE
        set(value) {
            field = value
            showLikes()
        }

    private fun showLikes() {
        text = SpannableStringBuilder().apply {
            userNameList.take(maxUserNameToDisplay).forEachIndexed { index, name ->
                if (index > 0) append("、")
                append(TextFormatUtils.createClickableText(userName = name, listener = View.OnClickListener {
                    onUserNameClickListener?.invoke(index, name)
                }))
            }
            if (userCount > minOf(userNameList.size, maxUserNameToDisplay)) append(" 等${userCount}人")
            append(" 觉得很赞")
        }
    }
}
