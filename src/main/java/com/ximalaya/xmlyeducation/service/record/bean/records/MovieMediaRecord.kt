package com.ximalaya.xmlyeducation.service.record.bean.records

/** Learning time of a video, which also notes whether it was watched full screen. */
abstract class MovieMediaRecord(source: Int, id: Long, enterpriseId: Long) : MediaRecordObject(source, id, enterpriseId) {
    var isUsedToSetFullScreen: Boolean = false
}
