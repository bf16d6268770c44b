/*
 * Describes one training with its schedule, counts, user progress and content entries. Every field
 * is nullable except type.
 */
package com.ximalaya.xmlyeducation.bean.train

class TrainBean {
    var trainId: Long? = null
    var title: String? = null
    var intro: String? = null
    var courseCount: Int? = null
    var bookCount: Int? = null
    var examCount: Int? = null
    var beginTime: Long? = null
    var endTime: Long? = null
    var progress: Int? = null
    var userBeginTime: Long? = null
    var userCompletionTime: Long? = null
    var contents: List<TrainContentBean>? = null

    var tip: String? = null
    /**
     * Defaults to 0, while the other fields default to null.
     */
    var type: Int = 0
}
