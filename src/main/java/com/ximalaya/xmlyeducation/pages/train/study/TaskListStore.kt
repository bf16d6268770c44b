/*
 * Holds the presenter's latest task list response, null before one arrives.
 */
package com.ximalaya.xmlyeducation.pages.train.study

import com.ximalaya.xmlyeducation.bean.task.TaskListBaseBean

class TaskListStore {
    var taskList: TaskListBaseBean? = null
}
