/*
 * Holds an exam total and exam list for the header row, plus a consistency check between the two.
 */
package com.ximalaya.xmlyeducation.pages.train.examlist

class ExamPageData(var totalCount: Int? = null, val list: MutableList<Exam>? = null) {

    /**
     * 检查考卷的基本信息一致性
     * 列表不为空时，考卷总量不应大于列表长度.
     */
    fun isConsistent(): Boolean =
            if (totalCount != null
                    && totalCount!! > 0
                    && list != null
                    && list?.isNotEmpty() == true
            ) {
                // For example, a total of 5 with 3 listed returns false. A null, zero or empty
                // input returns true.
                totalCount!! <= list?.size ?: 0
            } else {
                true
            }
}
