/*
 * Supplies a ViewPager's pages from a ViewPagerWithIndicator.Delegate: each page comes from the
 * delegate's createFragment, and with a null delegate the count is zero and getItem returns null.
 */
package com.ximalaya.xmlyeducation.views

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class DelegatePagerAdapter(private val fragmentManager: FragmentManager, private val indicator: ViewPagerWithIndicator, private val delegate: ViewPagerWithIndicator.Delegate?) :FragmentPagerAdapter(fragmentManager) {

    override fun getItem(position: Int): Fragment? {
        return delegate?.createFragment(position)
    }

    override fun getCount(): Int {
        return delegate?.getCount() ?: 0
    }
}
