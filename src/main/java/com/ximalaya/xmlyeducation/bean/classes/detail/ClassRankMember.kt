package com.ximalaya.xmlyeducation.bean.classes.detail

// 排行榜列表中的某个人信息
data class ClassRankMember(
    var uid: Long?,
    var avatar: String?,  // 头像
    var realName: String?,  // 名字
    var empName: String?,  // 工号
    var value: String?, // 排行榜的数值: 发展值
    var rank: Int?
)
