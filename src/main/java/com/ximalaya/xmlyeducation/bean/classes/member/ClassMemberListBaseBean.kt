/*
 * Response envelope whose data payload holds one page of class members.
 */
package com.ximalaya.xmlyeducation.bean.classes.member

import com.ximalaya.xmlyeducation.bean.BaseBean

class ClassMemberListBaseBean(
    var data: ClassMemberListBean?
) : BaseBean()
