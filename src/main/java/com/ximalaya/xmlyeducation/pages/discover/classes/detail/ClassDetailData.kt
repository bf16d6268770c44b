/*
 * Caches the server responses for one class detail screen and flattens the task and lesson
 * responses into plain lists for adapters. The presenter writes these fields and appends later
 * pages into the same dataList objects.
 */
package com.ximalaya.xmlyeducation.pages.discover.classes.detail

import com.ximalaya.xmlyeducation.bean.classes.detail.ClassDetail
import com.ximalaya.xmlyeducation.bean.classes.task.ClassTaskDataBean
import com.ximalaya.xmlyeducation.bean.classes.task.ClassTaskTypeBean
import com.ximalaya.xmlyeducation.bean.lessson.listlesson.ListLessonFeedDataBean

class ClassDetailData {
    var classDetail: ClassDetail? = null
    var taskData: ClassTaskDataBean? = null
    var lessonData: ListLessonFeedDataBean? = null

    /**
     * Builds a new list on each call, so callers get a snapshot. It returns an empty list, not
     * null, when no task data is cached.
     */
    fun getTaskList(): List<ClassTaskTypeBean>? {
        val taskList = ArrayList<ClassTaskTypeBean>()
        if (taskData != null) {
            taskData?.dataList?.forEach {
                taskList.add(it)
            }
        }
        return taskList
    }

    /**
     * Works like getTaskList but skips null entries, so a dataList of [a, null, b] yields [a, b].
     */
    fun getLessonList(): List<Any> {
        val lessonList = ArrayList<Any>()
        if (lessonData != null) {
            lessonData?.dataList?.forEach {
                if (it != null) {
                    lessonList.add(it)
                }
            }
        }
        return lessonList
    }
}
