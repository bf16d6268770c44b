/*
 * Shows a title and a description whose text, color and size can come from XML attributes. The
 * layout is inflated first, then the attributes are read once and applied to the two text views.
 * The properties look their views up on every access, so callers can change the text after
 * construction.
 */
package com.ximalaya.xmlyeducation.views.exam

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import com.ximalaya.xmlyeducation.R

class ExamInnerDescriptionView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attributeSet, defStyleAttr) {

    val descriptionView: AppCompatTextView
        get() = findViewById(R.id.textViewDescription)

    val titleView: AppCompatTextView
        get() = findViewById(R.id.textViewTitle)

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_exam_inner_description, this)
        // Values are read by raw position in R.styleable.ExamInnerDescriptionView rather than by
        // the generated index constants, so positions 0 to 5 must match that array.
        val typedArray = context.obtainStyledAttributes(
            attributeSet, R.styleable.ExamInnerDescriptionView
        )
        val description = typedArray.getString(0)
        val descriptionTextColor = typedArray.getColorStateList(1)
        // The fallback of 15 is in pixels, not sp, because setTextSize below uses COMPLEX_UNIT_PX.
        val descriptionTextSize = typedArray.getDimensionPixelSize(2, 15)

        val title = typedArray.getString(3)
        val titleTextColor = typedArray.getColorStateList(4)
        val titleTextSize = typedArray.getDimensionPixelSize(5, 15)

        with(findViewById<AppCompatTextView>(R.id.textViewTitle)) {
            text = title
            // A missing color attribute leaves the layout's own text color in place.
            if (titleTextColor != null) {
                setTextColor(titleTextColor)
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize.toFloat())
        }

        with(findViewById<AppCompatTextView>(R.id.textViewDescription)) {
            text = description
            if (descriptionTextColor != null) {
                setTextColor(descriptionTextColor)
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, descriptionTextSize.toFloat())
        }
        // Recycled only after both views are set, because the TypedArray must not be read
        // afterwards.
        typedArray.recycle()
    }
}
