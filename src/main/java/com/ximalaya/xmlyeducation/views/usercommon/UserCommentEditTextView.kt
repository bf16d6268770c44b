/*
 * Inflates layout_user_comment_edit_text into this FrameLayout and exposes its edit box.
 * commentEditText repeats the lookup by id on each read instead of keeping the view.
 */
package com.ximalaya.xmlyeducation.views.usercommon

import android.content.Context
import android.support.v7.widget.AppCompatEditText
import android.util.AttributeSet
import android.widget.FrameLayout
import com.ximalaya.xmlyeducation.R

/**
 * The input box at the bottom of the comment detail page.
 */
class UserCommentEditTextView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attributeSet, defStyle) {

    init {
        inflate(context, R.layout.layout_user_comment_edit_text, this)
    }

    val commentEditText: AppCompatEditText
        get() = findViewById(R.id.editTextComment)
}
