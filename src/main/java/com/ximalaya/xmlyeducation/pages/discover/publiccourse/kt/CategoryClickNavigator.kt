/*
 * Turns a category tap into navigation: after the parent adapter's own click handling runs, it
 * starts an ACTION_VIEW intent on a fixed public-course URI and passes the tapped category's id as
 * the categoryId extra.
 */
package com.ximalaya.xmlyeducation.pages.discover.publiccourse.kt

import android.app.Activity
import android.content.Intent
import android.net.Uri

import com.ximalaya.xmlyeducation.bean.category.BaseCategory
import com.ximalaya.xmlyeducation.pages.discover.goodcourse.fragment.GoodCourseCategoryAdapter

class CategoryClickNavigator(private val activity: Activity) : GoodCourseCategoryAdapter(activity){

    override fun onCategoryClick(category: BaseCategory?) {
        super.onCategoryClick(category)

        val intent = Intent(Intent.ACTION_VIEW)
        intent.setData(Uri.parse("bily://public_course"))
        intent.putExtra("categoryId", category?.categoryId)
        activity.startActivity(intent)
    }
}
