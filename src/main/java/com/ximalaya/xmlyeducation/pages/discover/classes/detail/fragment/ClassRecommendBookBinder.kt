/*
 * Reuses the book list row for recommended books; after the standard binding it replaces the
 * progress text with the lecturer name plus a fixed suffix.
 */
package com.ximalaya.xmlyeducation.pages.discover.classes.detail.fragment

import android.app.Activity
import com.ximalaya.xmlyeducation.bean.book.BookBean
import com.ximalaya.xmlyeducation.pages.train.detail.BookListAdapter

class ClassRecommendBookBinder constructor(activity: Activity) :BookListAdapter(activity) {
    private var activity:Activity
    init {
        this.activity = activity
    }

    override fun bindBook(
        holder: BookListAdapter.BookViewHolder,
        data: BookBean
    ) {
        // Super runs first, so the label set below overrides whatever it wrote.
        super.bindBook(holder, data)
        holder.progressText.run {
            setText(data.lecturer + " 领读")
        }
    }
}
