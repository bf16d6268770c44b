/*
 * Title bar that inflates its layout into itself and reads and writes the title directly on the
 * inflated text view. canGoBack shows or hides the back image. onBackButtonClickListener is only
 * stored here and is not attached to any view in this class.
 */
package com.ximalaya.xmlyeducation.views

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.ximalaya.xmlyeducation.R

class NavigationBar @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0) :
    ConstraintLayout(context, attributeSet, defStyle) {
    init {
        LayoutInflater.from(context).inflate(R.layout.navigationbar, this)
    }

    var title: CharSequence?
        get() {
            return findViewById<AppCompatTextView>(R.id.textViewTitle).text
        }
        set(value) {
            findViewById<AppCompatTextView>(R.id.textViewTitle).apply {
                text = value
            }
        }

    /**
     * The initial true does not run the setter, so the back image keeps the visibility set in the
     * layout until canGoBack is assigned.
     */
    var canGoBack: Boolean = true
        set(value) {
            field = value
            findViewById<AppCompatImageView>(R.id.imageViewBack).apply {
                visibility = if (value) View.VISIBLE else View.GONE
            }
        }

    var onBackButtonClickListener: View.OnClickListener? = null

}
