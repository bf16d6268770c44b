/*
 * Load-more footer whose only content is a ProgressBar, 24dp square and centred.
 */
package com.ximalaya.xmlyeducation.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.SwipeLoadMoreFooterLayout

class XMSwipeLoadMoreFooterView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SwipeLoadMoreFooterLayout(context, attributeSet, defStyleAttr) {
    init {
        val d = context.resources.displayMetrics.density
        // Converts 24dp to pixels: at density 2.0 this gives 48, with any fraction dropped by
        // toInt.
        val size = (24 * d).toInt()
        val progressBar = ProgressBar(context)
        val progressLayoutParams = FrameLayout.LayoutParams(size, size)
        // Centres the bar inside the footer.
        progressLayoutParams.gravity = Gravity.CENTER
        addView(progressBar, progressLayoutParams)
    }
}
