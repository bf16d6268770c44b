/*
 * Draws a two-part task tag in either the exam or the training colour scheme. The starting style
 * comes from the tagType XML attribute at construction. Callers can switch styles later with
 * showExamStyle or showTrainStyle. Each of these sets the backgrounds of the left and right tag
 * views and then the title text through setText.
 */
package com.ximalaya.xmlyeducation.widgets

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.View
import com.ximalaya.xmlyeducation.R

class TaskTagView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, dif: Int = 0) :
    ConstraintLayout(context, attributeSet, dif) {

    companion object {
        const val TYPE_TRAIN = 1
        const val TYPE_EXAM = 2
    }

    init {
        View.inflate(context, R.layout.layout_task_tag_view, this)
        val ta = context.obtainStyledAttributes(attributeSet, R.styleable.TaskTagView)
        // The attribute is read before ta.recycle(). A missing attribute gives TYPE_TRAIN, and any
        // value other than TYPE_EXAM also falls back to the training style.
        val type = ta.getInteger(R.styleable.TaskTagView_tagType, TYPE_TRAIN)
        ta.recycle()
        when (type) {
            TYPE_TRAIN -> showTrainStyle(context)
            TYPE_EXAM -> showExamStyle(context)
            else -> showTrainStyle(context)
        }
    }

    fun showExamStyle(context: Context) {
        findViewById<View>(R.id.leftExamTag).background =
            ContextCompat.getDrawable(context, R.drawable.shape_radius_12_15bc83)

        // Passing a colour resource to ContextCompat.getDrawable yields a solid colour drawable
        // for this part.
        findViewById<View>(R.id.rightExamTag).background =
            ContextCompat.getDrawable(context, R.color.color_15BC83)

        setText("考试")
    }

    fun showTrainStyle(context: Context) {
        findViewById<View>(R.id.leftExamTag).background =
            ContextCompat.getDrawable(context, R.drawable.shape_radius_12_0084ff)

        findViewById<View>(R.id.rightExamTag).background =
            ContextCompat.getDrawable(context, R.color.color_0084FF)
        setText("培训")
    }

    private fun setText(tagTitle: String) {
        findViewById<AppCompatTextView>(R.id.titleTaskTag).text = tagTitle
    }
}
