/*
 * Response wrapper for a page of the user's trainings and their total count.
 */
package com.ximalaya.xmlyeducation.bean.train.studytrain

import com.ximalaya.xmlyeducation.bean.BaseBean

/**
 * One page of the user's trainings.
 */
class StudyTrainListBean(
    var data: StudyTrainListData?
) : BaseBean() {

    class StudyTrainListData(
        var totalCount: Int?,
        var dataList: List<StudyTrainBean>?
    )
}
