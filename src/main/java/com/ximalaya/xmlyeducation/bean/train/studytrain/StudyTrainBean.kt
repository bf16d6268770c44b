package com.ximalaya.xmlyeducation.bean.train.studytrain

/**
 * A training in the user's task list.
 */
class StudyTrainBean(
    var trainId: Long?,
    var title: String?,
    var intro: String?,
    var courseCount: Int?,
    var bookCount: Int?,
    var examCount: Int?,
    var beginTime: Long?,
    var endTime: Long?,
    var progress: Int?,
    var userBeginTime: Long?,
    var userCompletionTime: Long?,
    var contents: List<StudyTrainContentBean?>?,
    var tip: String?
)
