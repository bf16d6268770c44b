/*
 * Callbacks a discover presenter uses to drive status, loading and error display on its screen.
 */
package com.ximalaya.xmlyeducation.pages.discover.basekt

import android.view.View

interface BaseView {
    fun showStatus(statusType: Int, iconRes: Int, text: String, listener: View.OnClickListener?)

    fun setLoading(loading: Boolean)

    fun clearStatus()

    fun hideStatus()

    fun showError()

    fun showLoading()
}
