/*
 * Holds one page of tasks with their total count and turns the tasks into display objects.
 */
package com.ximalaya.xmlyeducation.bean.task

class TaskListBean(
    var totalCount: Int?,
    var dataList: List<TaskBean>?
) {
    /**
     * 将任务列表转为培训或考试对象列表
     */
    fun toTrainExamList(): List<Any> {
        return mutableListOf<Any>().apply {
            // A null dataList gives an empty list, and tasks with a null item are skipped. The
            // item's own type, not TaskBean.type, decides each object's kind.
            dataList?.forEach {
                (it.item?.toTrainOrExam())?.let { obj ->
                    add(obj)
                }
            }
        }
    }
}
