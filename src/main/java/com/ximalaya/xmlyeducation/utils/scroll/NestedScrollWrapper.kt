/*
 * Optionally wraps a view in a NestedScrollView that fills its parent; with enabled false, or a
 * null view, the input comes back as given.
 */
package com.ximalaya.xmlyeducation.utils.scroll

import android.support.v4.widget.NestedScrollView
import android.view.View
import android.view.ViewGroup

class NestedScrollWrapper {

    var enabled: Boolean = false

    fun wrapInScrollView(view: View?): View? {
        return if (enabled) {
            view?.let {
                NestedScrollView(it.context).also { scroller ->
                    scroller.addView(it, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                }
            }
        } else {
            view
        }
    }

    companion object
}
