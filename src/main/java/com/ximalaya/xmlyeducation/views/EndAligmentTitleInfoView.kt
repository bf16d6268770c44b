/*
 * A horizontal row that inflates a title and a description text view into itself and styles them
 * from XML attributes. weightSum is 10, so any layout weights on its children are shares of ten.
 */
package com.ximalaya.xmlyeducation.views

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutCompat
import com.ximalaya.xmlyeducation.R

class EndAligmentTitleInfoView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayoutCompat(context, attributeSet, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_end_aligment_title_view, this)

        orientation = LinearLayoutCompat.HORIZONTAL

        weightSum = 10f

        val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.EndAligmentTitleInfoView)

        val title = typedArray.getString(R.styleable.EndAligmentTitleInfoView_titleText)
        // The fallback of 15 is already in pixels, not dp, so it renders smaller on denser
        // screens.
        val titleTextSize = typedArray.getDimensionPixelSize(R.styleable.EndAligmentTitleInfoView_titleTextSize, 15)
        // A null color list means the attribute is absent, and the layout's own text color is left
        // in place.
        val titleTextColorStateList = typedArray.getColorStateList(R.styleable.EndAligmentTitleInfoView_titleTextColor)

        val description = typedArray.getString(R.styleable.EndAligmentTitleInfoView_descriptionText)
        val descriptionTextColorStateList = typedArray.getColorStateList(R.styleable.EndAligmentTitleInfoView_descriptionTextColor)
        val descriptionTextSize = typedArray.getDimensionPixelSize(R.styleable.EndAligmentTitleInfoView_descriptionTextSize, 15)

        findViewById<AppCompatTextView>(R.id.textViewTitle).run {
            text = title
            // The unit is pixels because getDimensionPixelSize has already converted the value;
            // passing it as sp would scale it a second time.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize.toFloat())
            titleTextColorStateList?.apply {
                setTextColor(this)
            }
        }

        findViewById<AppCompatTextView>(R.id.textViewDescription).run {
            text = description
            setTextSize(TypedValue.COMPLEX_UNIT_PX, descriptionTextSize.toFloat())
            descriptionTextColorStateList?.apply {
                setTextColor(this)
            }
        }
        // The attribute array must be recycled once every value has been read.
        typedArray.recycle()
    }

    /**
     * The view is looked up again on each access, not cached.
     */
    val titleView
        get() = findViewById<AppCompatTextView>(R.id.textViewTitle)

    val descriptionView
        get() = findViewById<AppCompatTextView>(R.id.textViewDescription)
}
