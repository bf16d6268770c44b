/*
 * Pairs a task with an integer type tag in task lists.
 */
package com.ximalaya.xmlyeducation.bean.classes.task

class ClassTaskTypeBean(
    var type: Int,
    var item: ClassTaskBean
)
