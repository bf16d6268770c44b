/*
 * Forwards a tap on the single large content view to the adapter's task click callback, passing
 * the content bean bound with it.
 */
package com.ximalaya.xmlyeducation.pages.train.study

import android.view.View
import com.ximalaya.xmlyeducation.bean.train.studytrain.StudyTrainContentBean

class ContentClickListener(private val bean: StudyTrainContentBean,
                           private val adapter: StudyTrainAdapter,
                           private val holder: StudyTrainAdapter.StudyTrainViewHolder) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The callback is read at click time, so a clickListener set on the adapter after binding
        // still receives the tap; while it is null the tap does nothing.
        adapter.clickListener?.onTaskClick(bean)
    }
}
