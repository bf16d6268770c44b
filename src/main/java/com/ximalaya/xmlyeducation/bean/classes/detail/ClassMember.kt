package com.ximalaya.xmlyeducation.bean.classes.detail

// 班级成员
class ClassMember(
    var uid: Long?,
    var avatar: String?,
    var empName: String?
)
