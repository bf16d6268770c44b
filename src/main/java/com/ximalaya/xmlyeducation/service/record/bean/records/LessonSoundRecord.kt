package com.ximalaya.xmlyeducation.service.record.bean.records

/** Learning time of a lesson's audio. */
class LessonSoundRecord(source: Int, lessonId: Long, enterpriseId: Long) : MediaRecordObject(source, lessonId, enterpriseId) {
    override val type: Int get() = 1
}
