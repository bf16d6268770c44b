/*
 * Response wrapper whose data holds a ClassDetail, or null when absent.
 */
package com.ximalaya.xmlyeducation.bean.classes.detail

import com.ximalaya.xmlyeducation.bean.BaseBean

class ClassDetailDataBean(
    var data: ClassDetail?
) : BaseBean()
