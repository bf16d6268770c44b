package com.ximalaya.xmlyeducation.bean.classes.classesV2

/**
 * One page of classes; later pages are appended to dataList.
 */
class ClassListBeanV2(
    var totalCount: Int?,
    var dataList: MutableList<ClassBeanV2>?
)
