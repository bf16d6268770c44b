/*
 * Pairs a nullable task type code with nullable task data, both set only by the constructor.
 */
package com.ximalaya.xmlyeducation.bean.task

/**
 * 任务
 */
class TaskBean {
    var type: Int? = null
    var item: TaskWrapperBean? = null

    constructor(type: Int?, item: TaskWrapperBean?) {
        this.type = type
        this.item = item
    }
}
