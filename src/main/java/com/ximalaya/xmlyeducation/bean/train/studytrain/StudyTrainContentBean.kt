package com.ximalaya.xmlyeducation.bean.train.studytrain

/**
 * A training content: type 1 course, 2 audio, 9 exam.
 */
class StudyTrainContentBean(
    var type: Int?,
    var item: StudyTrainContent?
)
