/*
 * Response wrapper for a train page. isAllTrain decides from it whether more trains remain to
 * load.
 */
package com.ximalaya.xmlyeducation.bean.train

import com.ximalaya.xmlyeducation.bean.BaseBean

class TrainListBean : BaseBean() {
    var data: TrainDataBean? = null

    /**
     * 是否已加载全部培训
     */
    fun isAllTrain(): Boolean {
        val d = data ?: return true
        val count = d.totalCount ?: return true
        if (count <= 0) {
            return true
        }
        // A null or empty dataList reports true. Otherwise, with totalCount 25, 20 loaded trains
        // give false and 25 give true.
        return (d.dataList?.size ?: return true) <= 0 || count <= d.dataList?.size ?: 0
    }
}
