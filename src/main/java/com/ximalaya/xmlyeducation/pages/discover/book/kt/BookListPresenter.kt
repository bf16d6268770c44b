/*
 * Fetches book pages and book categories through ApiClient on the io scheduler and delivers
 * results on the main thread. Categories and the first page are stored in a BookListModel, and
 * each load then reports to setLoading with false on success and true on failure. Pages loaded
 * later skip the model and go straight to the view through showBooks. When a failure is a
 * CachedExceptionWrapper whose isCacheSuccess is true, the view is told about a network error
 * instead.
 */
package com.ximalaya.xmlyeducation.pages.discover.book.kt

import com.ximalaya.xmlyeducation.bean.BaseBean
import com.ximalaya.xmlyeducation.bean.book.listbooks.ListBooksBean
import com.ximalaya.xmlyeducation.bean.category.BookCategoriesBean
import com.ximalaya.xmlyeducation.network.ApiClient
import com.ximalaya.xmlyeducation.network.cache.exception.CachedExceptionWrapper
import com.ximalaya.xmlyeducation.network.cache.wrapper.TypeWrapper
import com.ximalaya.xmlyeducation.pages.discover.basekt.BaseDiscoverPresenter
import io.reactivex.android.schedulers.AndroidSchedulers

class BookListPresenter(bookView: BookListView) : BaseDiscoverPresenter(bookView) {

    val bookView: BookListView

    init {
        this.bookView = bookView
        // Every getter and hasData check for this model type and return null or false for any
        // other.
        model = BookListModel()
    }

    override fun loadBooks(page: Int, pageSize: Int) {
        ApiClient.getInstance().serverApi
                .listBooksByPage(page, pageSize)
                .observeOn(AndroidSchedulers.mainThread(), true)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe({ wrapper ->
                    if (page > 0) {
                        // For pages after the first, a cached response is dropped and reported as
                        // null, so the list shows no more items.
                        if (wrapper.isCache()) {
                            bookView.showBooks(null);
                            return@subscribe
                        }
                    }
                    // A missing typed value is passed on as null.
                    val bookBeans = (wrapper as TypeWrapper<ListBooksBean>).typedValue
                    if (bookBeans != null) {
                        bookView.showBooks(bookBeans.data)
                    } else {
                        bookView.showBooks(null)
                    }

                }, {
                    it.printStackTrace()
                    if (it is CachedExceptionWrapper && it.isCacheSuccess) {
                        bookView.showNetworkError()
                    } else {
                        bookView.showBooks(null)
                    }
                })
    }

    override fun loadCategories() {
        ApiClient.getInstance()?.serverApi?.getBookCategories()
                ?.observeOn(AndroidSchedulers.mainThread(), true)
                ?.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                ?.subscribe({ t ->
                    categoriesError = false
                    // The value is stored even when null, and hasData stays false until a non-null
                    // bean arrives.
                    val value = (t as TypeWrapper<BookCategoriesBean>).typedValue
                    if (model is BookListModel) {
                        (model as BookListModel).bookCategories = value
                    }
                    setLoading(false)
                }, {
                    it.printStackTrace()
                    if (it is CachedExceptionWrapper && it.isCacheSuccess) {
                        bookView.showNetworkError()
                    } else {
                        // An empty bean is stored so that hasData can still become true once the
                        // books have loaded.
                        categoriesError = true
                        if (model is BookListModel) {
                            (model as BookListModel).bookCategories = BookCategoriesBean()
                        }
                        setLoading(true)

                    }
                })
    }

    override fun loadFirstPage() {
        // The first page is always requested as page 0 with 10 books.
        ApiClient.getInstance()?.serverApi?.listBooksByPage(0, 10)
            ?.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread(), true)
                ?.subscribe({
                    booksError = false
                    val value = (it as TypeWrapper<ListBooksBean>).typedValue
                    if (model is BookListModel) {
                        (model as BookListModel).listBooks = value
                    }
                    setLoading(false)
                }, {
                    it.printStackTrace()
                    if (it is CachedExceptionWrapper && it.isCacheSuccess) {
                        baseView.showNetworkError()
                    } else {
                        // On failure listBooks is left as it was, and only the error flag changes.
                        booksError = true
                        setLoading(true)
                    }
                })
    }

    override fun getListBooksBean(): BaseBean? {
        if (model is BookListModel) {
            return (model as BookListModel).listBooks
        }
        return null
    }

    override fun getCategoriesBean(): BaseBean? {
        if (model is BookListModel) {
            return (model as BookListModel).bookCategories
        }
        return null
    }

    /**
     * True only when both the book page and the categories have been stored.
     */
    override fun hasData(): Boolean {
        if (model is BookListModel) {
            val bookListModel = model as BookListModel
            return bookListModel.listBooks != null && bookListModel.bookCategories != null
        }
        return false
    }
}
