/*
 * Response envelope whose non-null data holds a page of class tasks.
 */
package com.ximalaya.xmlyeducation.bean.classes.task

import com.ximalaya.xmlyeducation.bean.BaseBean

class ClassTaskDataBaseBean(
    var data: ClassTaskDataBean
) : BaseBean()
