/*
 * One page of trains. totalCount starts at -1, which isAllTrain treats as fully loaded.
 */
package com.ximalaya.xmlyeducation.bean.train

class TrainDataBean {
    var totalCount: Int? = -1
    var dataList: ArrayList<TrainBean>? = null
}
