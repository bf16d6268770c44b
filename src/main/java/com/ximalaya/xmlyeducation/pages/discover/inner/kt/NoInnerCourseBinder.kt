/*
 * Binds InnerCourseEmptyMarker items to a bare view holder inflated from fragment_no_inner_course;
 * nothing from the marker is bound to the view.
 */
package com.ximalaya.xmlyeducation.pages.discover.inner.kt

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ximalaya.xmlyeducation.R
import com.ximalaya.xmlyeducation.pages.common.adapter.BaseClickAdapter

class NoInnerCourseBinder : BaseClickAdapter<InnerCourseEmptyMarker, NoInnerCourseBinder.NoInnerCourseViewHolder>() {
    class NoInnerCourseViewHolder(val itemview: View) : RecyclerView.ViewHolder(itemview)

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): NoInnerCourseViewHolder {
        /**
         * attachToRoot is false because the RecyclerView attaches the holder's view itself.
         */
        var view = inflater.inflate(R.layout.fragment_no_inner_course, parent, false)
        return NoInnerCourseViewHolder(view)
    }
}
