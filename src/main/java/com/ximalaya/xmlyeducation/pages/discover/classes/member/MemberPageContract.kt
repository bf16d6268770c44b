/*
 * Lists the callbacks the presenter uses to drive the member page: loading and status overlays,
 * plus the two content renders.
 */
package com.ximalaya.xmlyeducation.pages.discover.classes.member

import android.view.View

interface MemberPageContract {
    interface MemberPageView {
        fun showLoading()
        fun showStatus(type: Int, code: Int, message: String?, listener: View.OnClickListener?)
        fun hideStatus()
        fun clearStatus()
        fun showMemberInfo()
        fun showClassContent()
    }
}
