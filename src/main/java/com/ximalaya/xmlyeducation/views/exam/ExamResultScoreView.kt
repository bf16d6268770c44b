/*
 * An empty ConstraintLayout subclass with the standard view constructors; it adds no layout, state
 * or behavior of its own.
 */
package com.ximalaya.xmlyeducation.views.exam

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet

class ExamResultScoreView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attributeSet, defStyleAttr) {

}
