/*
 * Action bar that inflates its own layout into itself and exposes its title text and a back
 * button. Back-button clicks reach onClick, which forwards them through notifyGoBack to
 * onGoBackListener. canGoBack only shows or hides the button and does not gate that click path.
 */
package com.ximalaya.xmlyeducation.views

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.ximalaya.xmlyeducation.R

class MainActionBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), View.OnClickListener {
    init {
        LayoutInflater.from(context).inflate(R.layout.actionbar_main, this)
        findViewById<ImageButton>(R.id.imageButtonBack).setOnClickListener(this)
    }

    /**
     * Has no backing field: reads and writes go straight to the inflated title view, so setting
     * null leaves the text empty and the getter then returns an empty string rather than null.
     */
    var titleText: String?
        set(value) {
            findViewById<TextView>(android.R.id.title).text = value
        }
        get() {
            return findViewById<TextView>(android.R.id.title).text.toString()
        }
    var canGoBack: Boolean = false
        set(value) {
            field = value
            findViewById<ImageButton>(R.id.imageButtonBack).apply {
                visibility = if (value) View.VISIBLE else View.GONE
            }
        }

    var onGoBackListener: ((MainActionBar) -> Unit)? = null

    protected fun notifyGoBack() {
        onGoBackListener?.invoke(this)
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imageButtonBack -> notifyGoBack()
        }
    }

}
