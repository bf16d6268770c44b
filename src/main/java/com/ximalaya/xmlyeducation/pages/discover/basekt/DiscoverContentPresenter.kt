/*
 * Presenter contract for a discover list: starting a load, paging, header and footer beans, plus
 * lifecycle.
 */
package com.ximalaya.xmlyeducation.pages.discover.basekt

import com.ximalaya.xmlyeducation.PresenterLifecycle
import com.ximalaya.xmlyeducation.bean.BaseBean

interface DiscoverContentPresenter:PresenterLifecycle {
    fun startLoading()

    fun loadPage(until: Int, pageSize: Int)

    fun getHeaderBean():BaseBean?

    fun getFooterBean():BaseBean?

}
