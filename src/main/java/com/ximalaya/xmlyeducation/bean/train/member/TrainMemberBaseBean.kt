package com.ximalaya.xmlyeducation.bean.train.member

import com.ximalaya.xmlyeducation.bean.BaseBean

/**
 * One page of training members; data may be null.
 */
class TrainMemberBaseBean(
    var data: TrainMemberListBean?
) : BaseBean() {

    class TrainMemberListBean(
        var totalCount: Int?,
        var dataList: MutableList<TrainMemberBean>?
    )
}
