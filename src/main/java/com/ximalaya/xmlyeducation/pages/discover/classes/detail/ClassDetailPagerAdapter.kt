/*
 * Tab pager for the class detail screen. It returns exactly the fragments that TabPagerAdapter
 * builds from the given tab list.
 */
package com.ximalaya.xmlyeducation.pages.discover.classes.detail

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import com.ximalaya.xmlyeducation.widgets.TabPagerAdapter

class ClassDetailPagerAdapter(trainPresenter: ClassDetailPresenter, fm: FragmentManager, fragList: List<TabPagerAdapter.TabInfo>)
    : TabPagerAdapter(fm, fragList) {

    private val presenter = trainPresenter

    override fun getItem(position: Int): Fragment {
        val f: Fragment = super.getItem(position)
        return f
    }
}
