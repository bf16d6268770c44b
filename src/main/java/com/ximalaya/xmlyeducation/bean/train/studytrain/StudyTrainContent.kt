package com.ximalaya.xmlyeducation.bean.train.studytrain

/**
 * The item of a training content: a course, a book audio or an exam, each setting its own fields.
 */
class StudyTrainContent(
    var courseId: Long?,
    var bookId: Long?,
    var title: String?,
    var subTitle: String?,
    var author: String?,
    var lecturer: String?,
    var lecturerIntro: String?,
    var smallCover: String?,
    var bigCover: String?,
    var playUrlAac24: String?,
    var playUrlAac64: String?,
    var duration: Int?,
    var progress: Double?,
    var examId: Long?,
    var examName: String?,
    var userExamId: Long?,
    var userExamResult: Int?
)
