/*
 * Gives SmartTabLayout one inflated tab view per position, with its tv_title text taken from the
 * delegate's getPageTitle, or null when there is no delegate.
 */
package com.ximalaya.xmlyeducation.views

import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.ximalaya.xmlyeducation.R

internal class TabViewFactory(private val delegate: ViewPagerWithIndicator.Delegate?) : SmartTabLayout.TabProvider{

    override fun createTabView(container: ViewGroup?, position: Int, adapter: PagerAdapter?): View {
        // Inflated with no parent and without attaching, so SmartTabLayout adds the view itself
        // and the XML root's layout params are dropped.
        val view = LayoutInflater.from(container?.context).inflate(R.layout.layout_tab_course_detail, null, false)
        view.findViewById<TextView>(R.id.tv_title).text = delegate?.getPageTitle(position)
        return view
    }
}
