/*
 * Card-shaped toast that inflates view_task_toast into itself and exposes title and contentText,
 * each of which is written into its own text view.
 */
package com.ximalaya.xmlyeducation.views

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.CardView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.ximalaya.xmlyeducation.R

class TaskToastView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet?=null, defStyle: Int = 0) : CardView(context, attributeSet, defStyle){

    /**
     * Pairs a button label with its click listener; either one may be null.
     */
    class ActionButton(title: String?, clickListener: View.OnClickListener?) {
        val title = title
        val clickListener = clickListener;
    }

    /**
     * Runs before the properties are declared, and must run before either setter is used, since
     * both setters look up children of this layout.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.view_task_toast, this)
    }

    var title: String? = null
        set(value) {
            field = value
            findViewById<AppCompatTextView>(R.id.textViewTitle).text = value
        }

    var contentText: String? = null
        set(value) {
            field = value
            findViewById<AppCompatTextView>(R.id.textViewDescription).text = value
        }
}
