/*
 * Supplies the train screen's tab fragments and wires each train-list or exam-list fragment to one
 * shared TrainPresenter. The base TabPagerAdapter creates the fragment for a position. This
 * override then injects the presenter and registers the fragment as that presenter's matching
 * view.
 */
package com.ximalaya.xmlyeducation.pages.train

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import com.ximalaya.xmlyeducation.pages.train.examlist.ExamListFragment
import com.ximalaya.xmlyeducation.pages.train.trainlist.TrainListFragment
import com.ximalaya.xmlyeducation.widgets.TabPagerAdapter

class TrainPagerAdapter(
        private val trainPresenter: TrainPresenter,
        fm: FragmentManager,
        fragList: List<TabPagerAdapter.TabInfo>
) : TabPagerAdapter(fm, fragList) {
    override fun getItem(position: Int): Fragment {
        val fragment = super.getItem(position)
        // Fragments of any other type are returned unwired.
        when (fragment) {
            is TrainListFragment -> {
                fragment.presenter = trainPresenter
                fragment.presenter?.trainListView = fragment
            }
            is ExamListFragment -> {
                fragment.presenter = trainPresenter
                fragment.presenter?.examListView = fragment
            }
        }
        return fragment
    }
}
