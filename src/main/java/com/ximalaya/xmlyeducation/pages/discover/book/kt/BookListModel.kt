/*
 * Holds the latest book page and category responses. The presenter writes them after each load and
 * reads them back for the fragment.
 */
package com.ximalaya.xmlyeducation.pages.discover.book.kt

import com.ximalaya.xmlyeducation.bean.book.listbooks.ListBooksBean
import com.ximalaya.xmlyeducation.bean.category.BookCategoriesBean
import com.ximalaya.xmlyeducation.pages.discover.basekt.BaseDiscoverModel

/**
 * 书籍列表页Model
 */
class BookListModel : BaseDiscoverModel() {

    var listBooks: ListBooksBean? = null
    var bookCategories: BookCategoriesBean? = null
}
