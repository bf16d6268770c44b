/*
 * Response wrapper whose data holds one ClassListBeanV2 page, possibly null.
 */
package com.ximalaya.xmlyeducation.bean.classes.classesV2

import com.ximalaya.xmlyeducation.bean.BaseBean

class ClassDataBeanV2(
    var data: ClassListBeanV2?
) : BaseBean()
