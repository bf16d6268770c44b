package com.ximalaya.xmlyeducation.bean.classes.classesV2

/**
 * A class in the class list.
 */
class ClassBeanV2(
    var classId: Long?,
    var className: String?,
    var intro: String?,
    var cover: String?,
    var studentCount: Int?
)
