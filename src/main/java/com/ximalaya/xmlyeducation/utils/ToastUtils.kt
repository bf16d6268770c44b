/*
 * Shows one toast at a time through CustomToast. Before each new toast it cancels the previous
 * one, which is held only through a weak reference.
 */
package com.ximalaya.xmlyeducation.utils

import android.content.Context
import android.widget.Toast
import com.ximalaya.xmlyeducation.widgets.CustomToast
import java.lang.ref.WeakReference

object ToastUtils {
    private var toastRef: WeakReference<Toast>? = null

    /**
     * 简单吐司，参数message有默认值
     */
    @JvmStatic
    @JvmOverloads
    fun showToast(context: Context?, message: String = "网络环境异常", duration: Int = Toast.LENGTH_SHORT) {
        cancelToast()
        val createdToast = CustomToast.show(context, message, duration)
        // If CustomToast.show returns null, the stored reference is cleared as well.
        toastRef = createdToast?.let { WeakReference(it) }
    }

    @JvmStatic
    fun showToast(context: Context?, resId: Int, duration: Int) {
        // Nothing is shown when context is null.
        context?.let { showToast(it, it.getString(resId), duration) }
    }

    fun cancelToast() {
        toastRef?.get()?.cancel()
    }
}
