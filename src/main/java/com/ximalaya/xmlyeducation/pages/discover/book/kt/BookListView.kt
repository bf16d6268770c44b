/*
 * Adds page delivery to the base view, with null meaning the page could not be loaded.
 */
package com.ximalaya.xmlyeducation.pages.discover.book.kt

import com.ximalaya.xmlyeducation.bean.book.listbooks.ListBooksDataBean
import com.ximalaya.xmlyeducation.pages.discover.basekt.BaseView

interface BookListView : BaseView {
    fun showBooks(dataBean: ListBooksDataBean?)
}
