/*
 * Stores the member pages of one training and builds the request for the next page. pageData holds
 * the latest response and is grown in place by appendMembers. getMembers copies its list out, and
 * when requestPage gets a null offset it uses that list's current size, always asking for 20
 * items.
 */
package com.ximalaya.xmlyeducation.pages.train.member

import com.ximalaya.xmlyeducation.bean.train.member.TrainMemberBaseBean
import com.ximalaya.xmlyeducation.bean.train.member.TrainMemberBean
import com.ximalaya.xmlyeducation.network.ApiClient
import io.reactivex.Single

/**
 * @description 培训成员
 */
class TrainMemberModel {

    var trainId: Long? = null
    var pageData: TrainMemberBaseBean? = null

    /**
     * Replaced by a new list on every getMembers call, so callers never share a list with
     * pageData.
     */
    private var members: MutableList<TrainMemberBean> = ArrayList()

    fun getMembers(): List<TrainMemberBean> {
        pageData?.run {
            members = ArrayList()
            data?.dataList?.forEach {
                members.add(it)
            }
            return members
        }
        return ArrayList()
    }

    /**
     * Returns null when trainId is unset; otherwise a null offset with 40 members stored requests
     * offset 40, and with no page stored requests offset 0.
     */
    fun requestPage(offset: Int?): Single<TrainMemberBaseBean>? {
        val serverApi = ApiClient.getInstance().serverApi
        trainId?.let { id ->
            return serverApi.listTrainMembers(id, offset
                    ?: (pageData?.data?.dataList?.size ?: 0), 20)
        }
        return null
    }

    fun appendMembers(list: List<TrainMemberBean>?) {
        pageData?.data?.dataList?.addAll(list ?: emptyList())
    }
}
