/*
 * Routes a tapped category to the book list screen, opening a view intent that carries the tapped
 * category's id after the base adapter has handled the click.
 */
package com.ximalaya.xmlyeducation.pages.discover.book.kt

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.ximalaya.xmlyeducation.bean.category.BaseCategory
import com.ximalaya.xmlyeducation.pages.discover.goodcourse.fragment.GoodCourseCategoryAdapter

class BookCategoryRouter(private val activity: Activity) : GoodCourseCategoryAdapter(activity) {

    override fun onCategoryClick(data: BaseCategory?) {
        super.onCategoryClick(data)
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("bily://discover_book_list"))
        // The extra is read from the clicked category and is null when no category was passed.
        intent.putExtra("categoryId", data?.categoryId)
        activity.startActivity(intent)
    }
}
