package com.ximalaya.xmlyeducation.service.record.bean.records

/** Learning time of a lesson's video. */
class LessonMovieRecord(lessonId: Long, enterpriseId: Long, source: Int) : MovieMediaRecord(source, lessonId, enterpriseId) {
    override val type: Int get() = 3
}
