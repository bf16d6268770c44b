/*
 * Declares what the member list presenter calls on its view: status-loader calls used around the
 * first load and its retry, and list updates that always pass a complete member list.
 */
package com.ximalaya.xmlyeducation.pages.train.member

import android.view.View.OnClickListener
import com.ximalaya.xmlyeducation.bean.train.member.TrainMemberBean

interface TrainMemberContract {

    interface View {

        fun showLoading()
        /**
         * The presenter passes type 10, state -1, a null message and a listener that hides the
         * status and reloads the first page.
         */
        fun showStatus(type: Int, state: Int, message: String?, listener: OnClickListener?)
        fun hideStatus()
        fun clearStatus()

        fun showMembers(data: List<TrainMemberBean>)
        fun setRefreshing(refreshing: Boolean)
        fun appendMembers(data: List<TrainMemberBean>)
        fun showLoadError()
    }
}
