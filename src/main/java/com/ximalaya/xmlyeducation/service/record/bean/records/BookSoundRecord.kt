package com.ximalaya.xmlyeducation.service.record.bean.records

/** Learning time of a book's audio. */
class BookSoundRecord(source: Int, bookId: Long, enterpriseId: Long) : MediaRecordObject(source, bookId, enterpriseId) {
    override val type: Int get() = 2
}
