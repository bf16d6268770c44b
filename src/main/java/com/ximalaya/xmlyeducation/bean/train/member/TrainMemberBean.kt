package com.ximalaya.xmlyeducation.bean.train.member

/**
 * One member of a training and how far they got (percent).
 */
class TrainMemberBean(
    var uid: Long?,
    var empName: String?,
    var avatar: String?,
    var trainProgress: Int?
)
