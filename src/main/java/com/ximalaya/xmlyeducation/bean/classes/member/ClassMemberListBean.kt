/*
 * Class member page: server total count plus the members returned.
 */
package com.ximalaya.xmlyeducation.bean.classes.member

import com.ximalaya.xmlyeducation.bean.classes.detail.ClassMember

class ClassMemberListBean(
    var totalCount: Int?,
    var dataList: MutableList<ClassMember>?
)
