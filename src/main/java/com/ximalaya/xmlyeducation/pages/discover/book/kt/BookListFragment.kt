/*
 * Shows the book page of the discover section as one list of items: an optional category header at
 * index 0, then book rows, then a trailing load-more entry. bindData rebuilds that list from the
 * two models the presenter holds, and showBooks later inserts further pages just before the last
 * entry. About 100 ms after binding, insertCategoryHeader trims the header to the categories its
 * layout shows and appends a 更多 entry. Tapping a book collects every book in list order and starts
 * playback at the tapped book's position among them.
 */
package com.ximalaya.xmlyeducation.pages.discover.book.kt

import android.app.Activity
import android.content.Intent
import android.view.View
import com.ximalaya.xmlyeducation.bean.book.BookBean
import com.ximalaya.xmlyeducation.bean.book.listbooks.ListBooksBean
import com.ximalaya.xmlyeducation.bean.book.listbooks.ListBooksDataBean
import com.ximalaya.xmlyeducation.bean.category.BaseCategoriesBean
import com.ximalaya.xmlyeducation.bean.category.BaseCategory
import com.ximalaya.xmlyeducation.bean.category.BookCategoriesBean
import com.ximalaya.xmlyeducation.bean.category.BookCategory
import com.ximalaya.xmlyeducation.bean.usertrack.helper.SimpleTrackHelper
import com.ximalaya.xmlyeducation.pages.audioplay.AudioPlayActivity
import com.ximalaya.xmlyeducation.pages.common.adapter.OnItemClickListener
import com.ximalaya.xmlyeducation.pages.discover.basekt.BaseDiscoverContentFragment
import com.ximalaya.xmlyeducation.pages.discover.book.fragment.BookItemAdapter
import com.ximalaya.xmlyeducation.utils.PlayerUtils

class BookListFragment : BaseDiscoverContentFragment(), BookListView {

    override fun createPresenter() {
        presenter = BookListPresenter(this)
    }

    override fun setupAdapter() {
        val bookItemAdapter = BookItemAdapter(activity)

        bookItemAdapter.setClickListener(object : OnItemClickListener {
            override fun onItemClick(view: View, pos: Int) {
                // The cast holds because this listener belongs to the adapter registered for
                // BookBean rows only.
                val book = items[pos] as BookBean
                val intent = Intent(context, AudioPlayActivity::class.java)
                intent.putExtra("from", 1003)
                intent.putExtra("audioType", 1001)
                intent.putExtra("title", book.title)
                intent.putExtra("bookId", book.bookId)
                // The count subtracts two rows from the list size, treating the header and the
                // trailing load-more entry as non-book rows.
                intent.putExtra("totalCount", items.size - 2)
                // Playback gets the books alone, so the index is looked up again by bookId instead
                // of reusing pos, which still counts the header row.
                val data = getBooks()
                val index = findBookIndex(book, data)
                PlayerUtils.startBookPlay(activity, intent, data, index)
            }
        })

        adapter.register(BookBean::class.java, bookItemAdapter)
        adapter.register(BaseCategoriesBean::class.java, categoryAdapter)
    }

    /**
     * Keeps only BookBean entries, in list order. For example, with the header at position 0, a
     * book at position 3 lands at index 2 here.
     */
    private fun getBooks(): List<BookBean> {
        val size = items.size
        val data = ArrayList<BookBean>(size)
        for (i in 0..size - 1) {
            if (items[i] is BookBean) {
                data.add(items[i] as BookBean)
            }
        }
        return data
    }

    /**
     * Returns the first position whose bookId matches. When nothing matches it returns 0, so
     * playback starts at the first book.
     */
    private fun findBookIndex(book: BookBean, data: List<BookBean>): Int {
        val size = data.size
        for (i in 0..size - 1) {
            if (book.bookId == data[i].bookId) {
                return i
            }
        }
        return 0
    }

    /**
     * Null means the presenter had no usable page, because the load failed or a later page came
     * from cache, and the list shows no more. A page with an empty dataList shows the error state
     * instead.
     */
    override fun showBooks(listBooksDataBean: ListBooksDataBean?) {
        val books = listBooksDataBean?.dataList
        if (books != null && books.size != 0) {
            // Inserts before the last entry so the load-more row stays at the end. For example,
            // with 12 items (a header, ten books and the trailing row), the new books go in at
            // index 11.
            items.addAll(items.size - 1, books)
            addLoadMoreItem(items.size - 1)
            recycleView?.showLoading()
            adapter.notifyDataSetChanged()
        } else {
            if (listBooksDataBean == null) {
                recycleView?.showNoMore()
            } else {
                recycleView?.showError()
            }
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Returns early only when both the categories and the books are empty. Otherwise the list is
     * cleared and rebuilt from scratch.
     */
    override fun bindData() {
        val p = getCurrentModels()
        val c = p.first
        val bookList = p.second
        val categories = c?.data
        if (categories == null || categories.size == 0) {
            val data = bookList?.data
            if (data == null) {
                return
            }
            val dataList = data.dataList
            if (dataList == null || dataList.size == 0) {
                return
            }
        }

        items.clear()
        if (categories != null && categories.size > 0) {
            // the converted bean is added as the first entry of the list
            c?.toBaseCategoriesBean()?.let { items.add(it) }
        }
        val bookDataBean = bookList?.data
        val data = bookDataBean?.dataList
        if (data != null && data.size > 0) {
            items.addAll(data)
            // For example, with totalCount 25 and a pageSize of 10, the status is 1010. With
            // totalCount 8, it is 1021.
            if (bookList!!.data!!.totalCount > pageSize) {
                recycleView?.setLoadMoreStatus(1010)
            } else {
                recycleView?.setLoadMoreStatus(1021)
            }
        }
        adapter.notifyDataSetChanged()
        // Deferred so that the notified adapter has had time to create the category holder whose
        // container lines are read next. When that holder is still missing, the later call returns
        // without changing anything.
        recycleView?.postDelayed({
            insertCategoryHeader(c, bookList)
        }, 100)
    }

    /**
     * The safe casts give null when the presenter is absent or holds beans of another type.
     * bindData treats that the same as missing data.
     */
    private fun getCurrentModels(): Pair<BookCategoriesBean?, ListBooksBean?> {
        val c = presenter?.getCategoriesBean()
        val b = presenter?.getListBooksBean()
        return Pair(c as? BookCategoriesBean, b as? ListBooksBean)
    }

    /**
     * 判断是否需要插入更多item，并挑选最合适的一个进行插入更多操作
     */
    private fun insertCategoryHeader(c: BookCategoriesBean?, b: ListBooksBean?) {
        try {
            // Returns without changes when the header has not been bound yet, or when the list
            // does not start with a category header.
            categoryAdapter.holder ?: return
            if (items.size == 0) return

            if (items[0] !is BaseCategoriesBean) return



            val catesBetan = items[0] as BaseCategoriesBean
            val size: Int? = catesBetan.data?.size
            if (size != null) {
                val name = catesBetan.data?.get(size - 1)?.categoryName
                // A header whose last entry is already 更多 has been trimmed once, so it is not
                // trimmed again.
                if (name == "更多") return
            }
            val container = categoryAdapter.holder!!.mFlCategory
            val lines = container.lines ?: return
            val linesSize = lines.size
            if (linesSize == 0) return
            var totalCount = 0

            // Counts the category chips actually placed across all lines of the container.
            for (i in 0..linesSize - 1) {
                val childCount = lines[i].children.size
                totalCount += childCount
            }
            // Trims only when more categories exist than chips are shown.
            if ((size ?: 0) > totalCount) {
                val rb = BaseCategoriesBean()
                if (rb.data == null) {
                    rb.data = ArrayList<BaseCategory>()
                }
                val lastName = catesBetan.data?.get(totalCount - 1)?.categoryName ?: ""
                // Leaves room for the extra entry by dropping two chips, or one when the last
                // visible name is longer than three characters. For example, with 12 categories, 8
                // shown and a 2-character name in the eighth slot, 6 are copied and 更多 is added,
                // giving 7.
                var sub = 2
                if (lastName.length > 3) {
                    sub = 1
                }
                val currentLength = totalCount - sub
                for (i in 0..currentLength - 1) {
                    // Copies from the presenter's categories bean rather than from the header
                    // bean.
                    rb.data!!.add(c!!.data!![i])
                }
                rb.data!!.add(BookCategory(-1, "更多"))
                // Replaces the header bean at index 0, and the refresh then redraws it with the
                // shorter list.
                items[0] = rb
                adapter.notifyDataSetChanged()
            }
        } catch (ex: Exception) {
            // Any failure here, such as an out-of-range index, is printed and the header is left
            // unchanged.
            ex.printStackTrace()
        }

    }

    override fun trackPageStart() {
        SimpleTrackHelper.getInstance().recordStartTellingBookPage()
    }

    override fun setupCategoryPresenter() {
        // Using this router makes category taps open the book list for the tapped category.
        categoryAdapter = BookCategoryRouter(activity as Activity)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
