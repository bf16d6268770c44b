/*
 * Inflates layout_comment_reply_like into this ConstraintLayout and exposes the CommonLikeView
 * inside it. The getter repeats the lookup by id on each read, so the layout must contain that id.
 */
package com.ximalaya.xmlyeducation.views.usercommon

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import com.ximalaya.xmlyeducation.R

/**
 * The likes row under a main comment.
 */
class CommentReplyLikeView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0) : ConstraintLayout(context, attributeSet, defStyle) {

    init {
        inflate(context, R.layout.layout_comment_reply_like, this)
    }

    val mLikeView: CommonLikeView
        get() = findViewById(R.id.commonLikeView)
}
