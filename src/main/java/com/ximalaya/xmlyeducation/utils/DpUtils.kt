/*
 * Converts dp to pixels by multiplying with the display density, caching each result in a map
 * keyed only by the dp value.
 */
package com.ximalaya.xmlyeducation.utils

import android.content.Context
import android.content.res.Resources
import kotlin.math.roundToInt

object DpUtils {

    private val dpContainer: MutableMap<Float, Float> by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        mutableMapOf<Float, Float>()
    }

    fun dpToPxInt(context: Context? = null, dp: Int): Int {
        // For example, a density of 1.5 and 3 dp give 4.5, which rounds to 5.
        return dpToPxFloat(context, dp).roundToInt()
    }

    @JvmOverloads
    fun dpToPxFloat(context: Context? = null, dp: Int): Float {
        return dpToPxCached(context, dp.toFloat())
    }

    @JvmOverloads
    fun dpToPxCached(context: Context? = null, dp: Float): Float {
        val values = dpContainer
        var result = values[dp]
        // A cached value is returned as it is, so the first call for a given dp fixes the result
        // whatever context later calls pass; without a context the system resources are used.
        if (result == null) {
            val res = context?.resources ?: Resources.getSystem()
            result = res.displayMetrics.density * dp
            values[dp] = result
        }
        return result
    }
}
