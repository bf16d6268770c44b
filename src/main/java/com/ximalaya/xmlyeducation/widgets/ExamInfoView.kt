/*
 * Shows an exam's duration, total score and pass score in an inflated layout. Each setter looks up
 * its text view by id on every call and writes its number as text, so the setters can be called in
 * any order.
 */
package com.ximalaya.xmlyeducation.widgets

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.View
import com.ximalaya.xmlyeducation.R

class ExamInfoView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    dif: Int = 0
) : ConstraintLayout(context, attributeSet, dif) {


    init {
        View.inflate(context, R.layout.layout_exam_info, this)
    }

    fun setDuration(duration: Int) {
        // A zero or negative duration shows a fixed label at 18sp. A positive one shows duration
        // divided by 60 with integer division at 20sp, so 150 shows "2" and 59 shows "0".
        if (duration <= 0) {
            findViewById<AppCompatTextView>(R.id.tvDurationExam).textSize = 18f
            findViewById<AppCompatTextView>(R.id.tvDurationExam).text = "不限时"
        } else {
            findViewById<AppCompatTextView>(R.id.tvDurationExam).textSize = 20f
            findViewById<AppCompatTextView>(R.id.tvDurationExam).text = (duration / 60).toString()
        }
    }

    fun setTotalScore(totalScore: Int) {
        findViewById<AppCompatTextView>(R.id.tvTotalScore).text = totalScore.toString()
    }

    fun setPassScore(passScore: Int) {
        findViewById<AppCompatTextView>(R.id.tvPassScore).text = passScore.toString()
    }
}
