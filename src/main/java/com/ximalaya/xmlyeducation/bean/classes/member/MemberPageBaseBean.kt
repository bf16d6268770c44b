/*
 * Response envelope wrapping one class member's personal page statistics.
 */
package com.ximalaya.xmlyeducation.bean.classes.member

import com.ximalaya.xmlyeducation.bean.BaseBean

class MemberPageBaseBean(
    var data: MemberPageBean?
) : BaseBean()
