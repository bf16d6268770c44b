package com.ximalaya.xmlyeducation.service.record.bean.records

/**
 * Learning time of a video, which also notes whether it was watched full screen, whether the
 * viewer sought back, and the load time the player reported.
 */
abstract class MovieMediaRecord(source: Int, id: Long, enterpriseId: Long) : MediaRecordObject(source, id, enterpriseId) {
    var isUsedToSetFullScreen: Boolean = false
    var isUsedToSeekBack: Boolean = false
    var loadTime: Long = 0
}
