/*
 * Defines the screen operations ClassListPresenter calls: rendering the list, toggling the refresh
 * indicator, and showing, hiding or clearing the status and loading overlays.
 */
package com.ximalaya.xmlyeducation.pages.discover.classes.classlist

import android.view.View

import com.ximalaya.xmlyeducation.bean.classes.classesV2.ClassBeanV2

interface ClassListContract {
    interface ClassListView {
        fun showClassList()

        fun showClasses(classes: List<ClassBeanV2>?)

        fun showStatus(errorType: Int, errorCode: Int, errorMsg: String?, listener: View.OnClickListener?)

        fun clearStatus()

        fun setRefreshing(refreshing: Boolean)

        fun hideStatus()

        fun showLoading()
    }

}
