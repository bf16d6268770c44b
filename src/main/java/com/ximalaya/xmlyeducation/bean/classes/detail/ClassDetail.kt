package com.ximalaya.xmlyeducation.bean.classes.detail

/**
 * A class's header with its top rankings and first members.
 */
class ClassDetail(
    var className: String?,
    var intro: String?,
    var cover: String?,
    var studentCount: Int?,
    var rankings: List<ClassRankMember>?,
    var members: List<ClassMember>?
)
