/*
 * Shows the outcome of an answered exam problem: a result label whose text and color come from one
 * of two fixed objects chosen by a boolean, plus an optional answer key and an optional
 * explanation, each inside a group that is hidden when empty. The layout is inflated in init, so
 * every setter finds its views by id and works only after construction. The getters read text back
 * from those views, not from stored fields.
 */
package com.ximalaya.xmlyeducation.views.exam

import android.content.Context
import android.graphics.Color
import android.support.annotation.ColorInt
import android.support.constraint.ConstraintLayout
import android.support.constraint.Group
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.ximalaya.xmlyeducation.R

class ExamAnswerKeyDescriptionView @JvmOverloads constructor(context: Context,
                                                             attributeSet: AttributeSet? = null,
                                                             defStyle: Int = 0) : ConstraintLayout(context, attributeSet, defStyle) {

    private var right = false
    private
    /**
     * Each object pairs the label text with the color for the result view; type holds a color int,
     * not a kind.
     */
    sealed class ProblemAdapter(
            val description: String,
            @ColorInt val type: Int) {

        object ChooseItemViewHolder : ProblemAdapter("回答正确", Color.parseColor("#00C853"))

        object KeyViewHolder : ProblemAdapter("回答错误", Color.parseColor("#F25643"))
    }

    init {
        View.inflate(context, R.layout.layout_exam_problem_answer, this)
    }

    fun setRight(right: Boolean) {
        // true picks the first object and false the second; text and color are both replaced, so
        // repeated calls switch the label cleanly.
        val type = if (right) {
            ProblemAdapter.ChooseItemViewHolder
        } else {
            ProblemAdapter.KeyViewHolder
        }
        findViewById<TextView>(R.id.textViewResult).text = type.description
        findViewById<TextView>(R.id.textViewResult).setTextColor(type.type)
        this.right = right
    }

    fun setAnswerKey(answerKey: CharSequence?) {
        // Only null hides the answer-key group; an empty or blank string still shows it.
        findViewById<Group>(R.id.groupRightAnswer).visibility = if (answerKey == null) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.textViewAnswerKey).text = answerKey
    }

    fun getAnswerKey(): CharSequence? {
        return findViewById<TextView>(R.id.textViewAnswerKey).text
    }

    fun setRightAnswerDescription(rightAnswerDescription: CharSequence?) {
        findViewById<TextView>(R.id.textViewRightAnswerDescription).text = rightAnswerDescription
        // Unlike the answer key, a blank value such as "  " also hides this group, because trim()
        // runs before the empty check.
        findViewById<Group>(R.id.groupAnswerDescription).visibility =
                if (rightAnswerDescription == null || rightAnswerDescription.trim().isEmpty()) View.GONE else View.VISIBLE
    }

    fun getRightAnswerDescription(): CharSequence? {
        return findViewById<TextView>(R.id.textViewRightAnswerDescription).text
    }


}
