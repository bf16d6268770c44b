/*
 * Opens the inner-course page when a category is tapped. It first runs the base adapter's click
 * handling, then starts a view intent for the inner-course link that carries the tapped category's
 * id.
 */
package com.ximalaya.xmlyeducation.pages.discover.inner.kt

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.ximalaya.xmlyeducation.bean.category.BaseCategory
import com.ximalaya.xmlyeducation.pages.discover.goodcourse.fragment.GoodCourseCategoryAdapter
import java.io.Serializable

class InnerCourseNavigator(activity: Activity) : GoodCourseCategoryAdapter(activity) {

    private val activity4: Activity = activity

    override fun onCategoryClick(category: BaseCategory?) {
        super.onCategoryClick(category)
        val intent = Intent(
            "android.intent.action.VIEW",
            Uri.parse("bily://inner_course")
        )
        // The cast selects the Serializable overload of putExtra. A null category, or a null id,
        // stores a null extra.
        intent.putExtra("categoryId", category?.categoryId as Serializable?)
        activity4.startActivity(intent)
    }

}
