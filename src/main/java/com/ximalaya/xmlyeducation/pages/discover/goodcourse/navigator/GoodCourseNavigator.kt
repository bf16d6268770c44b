/*
 * Opens the good-course page when a category is tapped. It first runs the base adapter's click
 * handling, then starts a view intent for the good-course link that carries the tapped category's
 * id.
 */
package com.ximalaya.xmlyeducation.pages.discover.goodcourse.navigator

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.ximalaya.xmlyeducation.bean.category.BaseCategory
import com.ximalaya.xmlyeducation.pages.discover.goodcourse.fragment.GoodCourseCategoryAdapter
import java.io.Serializable

class GoodCourseNavigator(activity: Activity) : GoodCourseCategoryAdapter(activity) {

    private val activity3: Activity = activity

    override fun onCategoryClick(category: BaseCategory?) {
        super.onCategoryClick(category)
        val intent = Intent(
            "android.intent.action.VIEW",
            Uri.parse("bily://good_course")
        )
        // The cast selects the Serializable overload of putExtra. A null category, or a null id,
        // stores a null extra.
        intent.putExtra("categoryId", category?.categoryId as Serializable?)
        activity3.startActivity(intent)
    }

}
