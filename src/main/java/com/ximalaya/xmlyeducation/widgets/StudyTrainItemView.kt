package com.ximalaya.xmlyeducation.widgets

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import com.ximalaya.xmlyeducation.R

/**
 * One of the three small contents of a study training card: cover, title and progress.
 */
class StudyTrainItemView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, dif: Int = 0) :
    ConstraintLayout(context, attributeSet, dif) {

    init {
        View.inflate(context, R.layout.layout_study_train_item, this)
    }

    val ivCover: ImageView?
        get() = findViewById(R.id.ivCover)

    fun setTitle(title: String?) {
        findViewById<AppCompatTextView>(R.id.tvTitle).text = title
    }

    fun setProgress(progress: Int) {
        findViewById<ProgressBar>(R.id.progressBar).progress = progress
    }

    fun setProgressVisible(visible: Boolean) {
        findViewById<ProgressBar>(R.id.progressBar).visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * A course cover fills its box; an icon (exam, unsupported type) keeps its own size.
     */
    fun setCourseCover(courseCover: Boolean) {
        ivCover?.scaleType = if (courseCover) ImageView.ScaleType.CENTER_CROP else ImageView.ScaleType.CENTER_INSIDE
    }
}
