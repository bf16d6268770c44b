/*
 * A white, rounded card for one answer option that implements Checkable. Checking it raises its
 * elevation, recolors the index text and adds state_checked to its drawable state, so state-list
 * resources in the layout can react. The index and description properties write straight into the
 * inflated text views, so they work only after init has run.
 */
package com.ximalaya.xmlyeducation.views.exam

import android.content.Context
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.CardView
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable
import com.ximalaya.xmlyeducation.R

class ExamProblemAnswerItemView @JvmOverloads constructor(context: Context,
                                                          attributeSet: AttributeSet? =
                                                                  null,
                                                          defStyle: Int = 0) : CardView(context, attributeSet, defStyle), Checkable {

    private val checkedState = intArrayOf(android.R.attr.state_checked)
    private var checkedFlag = false
    /**
     * 4dp in pixels, used both as the corner radius and as the elevation when checked; at density
     * 2.0 this is 8px.
     */
    private val radius = 4 * resources.displayMetrics.density
    private val textColorNormal = ContextCompat.getColor(context, R.color.text_c1)
    private val textColorChecked = ContextCompat.getColor(context, R.color.exam_problem_primary)

    var indexStr: String? = null
        set(value) {
            findViewById<AppCompatTextView>(R.id.appCompatTextViewIndex).text = value
            field = value
        }
    var description: String? = null
        set(value) {
            findViewById<AppCompatTextView>(R.id.appcompatTextViewDes).text = value
            field = value
        }

    init {
        View.inflate(context, R.layout.layout_exam_problem_item, this)
        setCardBackgroundColor(Color.WHITE)
        setRadius(radius)
        useCompatPadding = true
        // Runs setChecked once, so the card starts flat with the normal index color.
        isChecked = false
    }

    override fun isChecked(): Boolean {
        return checkedFlag
    }

    override fun toggle() {
        isChecked = !checkedFlag
    }

    override fun setChecked(checked: Boolean) {
        this.checkedFlag = checked
        // onCreateDrawableState reads checkedFlag, so the flag has to be set before the refresh.
        refreshDrawableState()
        cardElevation = if (checked) radius else 0F
        findViewById<AppCompatTextView>(R.id.appCompatTextViewIndex).setTextColor(if (checked) textColorChecked else textColorNormal)
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // Reserves one extra slot so mergeDrawableStates has room for state_checked.
        val drawableStates = super.onCreateDrawableState(extraSpace + 1)
        if (isChecked) {
            View.mergeDrawableStates(drawableStates, checkedState)
        }
        return drawableStates
    }

}
