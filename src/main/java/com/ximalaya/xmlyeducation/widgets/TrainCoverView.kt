/*
 * Wraps a cover image layout and hands out its image view, so callers can load the cover
 * themselves.
 */
package com.ximalaya.xmlyeducation.widgets

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.ximalaya.xmlyeducation.R

class TrainCoverView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, dif: Int = 0) :
    ConstraintLayout(context, attributeSet, dif) {


    init {
        View.inflate(context, R.layout.layout_train_cover, this)


    }

    /**
     * The view with id ivTrainCover must be a ShapedImageView. Otherwise the cast throws
     * ClassCastException.
     */
    fun getCover(): ImageView = findViewById(R.id.ivTrainCover) as ShapedImageView
}
