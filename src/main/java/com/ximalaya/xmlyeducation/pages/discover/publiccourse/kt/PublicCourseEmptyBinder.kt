/*
 * Binds PublicCourseEmptyItem rows to a bare view holder. It inflates the same
 * fragment_no_inner_course layout as NoInnerCourseBinder and binds no item data.
 */
package com.ximalaya.xmlyeducation.pages.discover.publiccourse.kt

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ximalaya.xmlyeducation.R
import com.ximalaya.xmlyeducation.pages.common.adapter.BaseClickAdapter

class PublicCourseEmptyBinder : BaseClickAdapter<PublicCourseEmptyItem, PublicCourseEmptyBinder.PublicCourseEmptyViewHolder>() {
    class PublicCourseEmptyViewHolder(val itemview: View) : RecyclerView.ViewHolder(itemview)

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): PublicCourseEmptyViewHolder {
        /**
         * attachToRoot is false because the RecyclerView attaches the view itself.
         */
        var view = inflater.inflate(R.layout.fragment_no_inner_course, parent, false)
        return PublicCourseEmptyViewHolder(view)
    }
}
