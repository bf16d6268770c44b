/*
 * Wraps layout_secondary_user_common_item. Each setter looks its TextView up by id on every call
 * and sets text, visibility or a click listener on it. A caller binds a reply with setUserName,
 * setUserNameReplyTo and setDetail, then attaches listeners to the two names.
 */
package com.ximalaya.xmlyeducation.views.usercommon

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.ximalaya.xmlyeducation.R

/**
 * One reply under a comment: "甲 回复 乙：text", where both names can be tapped.
 */
class SecondaryUserCommonItemView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(context, attributeSet, defStyle) {

    init {
        inflate(context, R.layout.layout_secondary_user_common_item, this)
    }

    fun setUserName(name: String?) {
        findViewById<AppCompatTextView>(R.id.tvUserName).text = name
    }

    /**
     * A null name hides the "回复 乙" part.
     */
    fun setUserNameReplyTo(name: String?) {
        // The label and the target name are shown or hidden together, so a reply to no one shows
        // just the author and the text.
        val visibility = if (name == null) View.GONE else View.VISIBLE
        findViewById<AppCompatTextView>(R.id.tvReplyLabel).visibility = visibility
        findViewById<AppCompatTextView>(R.id.tvUserNameReplyTo).visibility = visibility
        findViewById<AppCompatTextView>(R.id.tvUserNameReplyTo).text = name
    }

    fun setDetail(detail: String?) {
        findViewById<AppCompatTextView>(R.id.tvDetail).text = detail
    }

    /**
     * Passing null removes any listener set before.
     */
    fun setUserNameOnClickListener(listener: View.OnClickListener?) {
        findViewById<AppCompatTextView>(R.id.tvUserName).setOnClickListener(listener)
    }

    fun setUserNameReplyToOnClickListener(listener: View.OnClickListener?) {
        findViewById<AppCompatTextView>(R.id.tvUserNameReplyTo).setOnClickListener(listener)
    }
}
