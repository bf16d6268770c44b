/*
 * Holds one page of class tasks and tells whether all tasks are loaded.
 */
package com.ximalaya.xmlyeducation.bean.classes.task

class ClassTaskDataBean(
    var totalCount: Int?,
    var dataList: MutableList<ClassTaskTypeBean>?
) {
    fun isAllTask(): Boolean? {
        // A missing or non-positive total, or an empty list, counts as fully loaded.
        return if (totalCount == null || totalCount!! <= 0 || dataList.isNullOrEmpty() || dataList!!.size <= 0) {
            true
        } else {
            // For example, a total of 25 with 20 items gives false.
            totalCount!! <= dataList!!.size
        }
    }
}
