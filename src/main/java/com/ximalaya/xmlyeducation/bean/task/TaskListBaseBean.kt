/*
 * Extends BaseBean with one nullable task list page carried in data.
 */
package com.ximalaya.xmlyeducation.bean.task

import com.ximalaya.xmlyeducation.bean.BaseBean

class TaskListBaseBean(
    var data: TaskListBean?
) : BaseBean() {
}
