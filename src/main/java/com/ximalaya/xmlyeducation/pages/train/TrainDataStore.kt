/*
 * Holds a main and a second slot, each with a training list and an exam page, chosen by a type
 * value, and flattens each slot into a list of one header row plus entries for an adapter. Paged
 * responses are appended into a slot by the merge methods. The matching build method must then be
 * called again to refresh the flattened list. The reset methods drop a slot's source data.
 */
package com.ximalaya.xmlyeducation.pages.train

import com.ximalaya.xmlyeducation.bean.exam.ExamDataBean
import com.ximalaya.xmlyeducation.bean.train.TrainBean
import com.ximalaya.xmlyeducation.bean.train.TrainListBean
import com.ximalaya.xmlyeducation.pages.train.examlist.ExamPageData

// Slot types: 1 selects the main lists, 2 the second ones.
class TrainDataStore {
    var mainExamPage: ExamPageData? = null
    var secondExamPage: ExamPageData? = null
    var mainTrainList: TrainListBean? = null
    var secondTrainList: TrainListBean? = null

    /**
     * Each build method reuses its own backing list, so on success it returns the same instance
     * every time, and the next build of that slot overwrites it. A slot that fails the check gets
     * a fresh empty list instead.
     */
    private val mainTrainItems: MutableList<Any> = ArrayList()
    private val secondTrainItems: MutableList<Any> = ArrayList()
    private val mainExamItems: MutableList<Any> = ArrayList()
    private val secondExamItems: MutableList<Any> = ArrayList()

    fun buildMainTrainItems(): MutableList<Any> {
        // Elvis binds tighter than <, so a null count becomes -1 and fails. The slot needs a count
        // of 0 or more and at least one entry: a count of 0 with three entries passes, a null
        // count does not.
        return if (-1 < mainTrainList?.data?.totalCount ?: -1
                && !mainTrainList?.data?.dataList.isNullOrEmpty()) {
            mainTrainItems.apply {
                clear()
                // The data object itself goes first as the header row, followed by its entries, so
                // a slot with 3 entries yields 4 items.
                add(mainTrainList?.data as Any)
                addAll(mainTrainList?.data?.dataList as Iterable<Any>)
            }
        } else ArrayList()
    }

    fun buildSecondTrainItems(): MutableList<Any> {
        return if (-1 < secondTrainList?.data?.totalCount ?: -1
                && !secondTrainList?.data?.dataList.isNullOrEmpty()) {
            secondTrainItems.apply {
                clear()
                add(secondTrainList?.data as Any)
                addAll(secondTrainList?.data?.dataList as Iterable<Any>)
            }
        } else ArrayList()
    }

    fun buildMainExamItems(): MutableList<Any> {
        return if (-1 < mainExamPage?.totalCount ?: -1 && !mainExamPage?.list.isNullOrEmpty()) {
            mainExamItems.apply {
                clear()
                add(mainExamPage as Any)
                addAll(mainExamPage?.list as Iterable<Any>)
            }
        } else ArrayList()
    }

    fun buildSecondExamItems(): MutableList<Any> {
        return if (-1 < secondExamPage?.totalCount ?: -1 && !secondExamPage?.list.isNullOrEmpty()) {
            secondExamItems.apply {
                clear()
                add(secondExamPage as Any)
                addAll(secondExamPage?.list as Iterable<Any>)
            }
        } else ArrayList()
    }

    /**
     * Type 2 counts the second training list. Any other value, not only 1, counts the main one,
     * and a missing list counts as 0.
     */
    fun countItems(type: Int): Int {
        return when (type) {
            2 -> secondTrainList?.data?.dataList?.size ?: 0
            else -> mainTrainList?.data?.dataList?.size ?: 0
        }
    }

    fun mergeTrainList(train: TrainListBean, type: Int) {
        val list = train.data?.dataList
        val total = train.data?.totalCount
        // Entries are stamped with the slot type even when the target slot has no list to receive
        // them.
        list?.forEach {
            it.type = type
        }
        (if (type == 2) {
            secondTrainList
        } else mainTrainList)
                ?.data
                ?.run {
                    list?.let { dataList?.addAll(it as Collection<TrainBean>) }
                    if (total != null) {
                        totalCount = total
                    }
                }
    }

    fun mergeExamData(it: ExamDataBean, type: Int) {
        // Nothing is merged when the conversion yields no list or when the target page is null.
        val addList = it.data?.toExamList(type, 2)?.list
        if (addList != null) {
            val total = it.data?.totalCount
            if (type == 2) {
                secondExamPage?.list?.addAll(addList)
                if (total != null) {
                    secondExamPage?.totalCount = total
                }
            } else {
                mainExamPage?.list?.addAll(addList)
                if (total != null) {
                    mainExamPage?.totalCount = total
                }
            }
        }
    }

    fun resetTrainSlot(type: Int) {
        // Values other than 1 and 2 leave both slots untouched.
        when (type) {
            1 -> {
                mainTrainList = null
                buildMainTrainItems().clear()
            }
            2 -> {
                secondTrainList = null
                buildSecondTrainItems().clear()
            }
        }
    }

    fun resetExamSlot(type: Int) {
        when (type) {
            1 -> {
                mainExamPage = null
                buildMainExamItems().clear()
            }
            2 -> {
                secondExamPage = null
                buildSecondExamItems().clear()
            }
        }
    }

    /**
     * Only the main exam page is searched, and only the first entry with a matching examId is
     * removed. The page's totalCount is left as it was.
     */
    fun removeExamItem(id: Long){
        mainExamPage?.list?.apply {
            val iterator = iterator()
            while (iterator.hasNext()){
                if (iterator.next().examId == id){
                    iterator.remove()
                    break
                }
            }
        }
    }
}
