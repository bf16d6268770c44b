/*
 * Inflates layout_study_train_one_content and fills it through setters, each of which looks its
 * view up by id on every call. setCourseMode shows or hides the progress bar and the progress text
 * together. setProgress writes the same value to both.
 */
package com.ximalaya.xmlyeducation.widgets

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar
import com.ximalaya.xmlyeducation.R

/**
 * The single content of a study training card: title, subtitle, lecturer and, for a course,
 * the study progress.
 */
class StudyTrainOneContentView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, dif: Int = 0) :
    ConstraintLayout(context, attributeSet, dif) {

    init {
        View.inflate(context, R.layout.layout_study_train_one_content, this)
    }

    /**
     * Exams and other contents have no progress.
     */
    fun setCourseMode(courseMode: Boolean) {
        // GONE rather than INVISIBLE, so the hidden views give up their space in the layout.
        val visibility = if (courseMode) View.VISIBLE else View.GONE
        findViewById<ProgressBar>(R.id.progressBar).visibility = visibility
        findViewById<AppCompatTextView>(R.id.tvProgress).visibility = visibility
    }

    fun setTitle(title: String?) {
        findViewById<AppCompatTextView>(R.id.tvTitle).text = title
    }

    fun setSubTitle(subTitle: String?) {
        findViewById<AppCompatTextView>(R.id.tvSubTitle).text = subTitle
    }

    fun setLecture(lecture: String?) {
        findViewById<AppCompatTextView>(R.id.tvLecture).text = lecture
    }

    fun setProgress(progress: Int) {
        // A value of 45 fills the bar to 45 and shows 已学45%; the bar keeps to its own range, but
        // the text prints the value as given.
        findViewById<ProgressBar>(R.id.progressBar).progress = progress
        findViewById<AppCompatTextView>(R.id.tvProgress).text = "已学${progress}%"
    }
}
