/*
 * Forwards a tap on one of the small content slots to the adapter's task click callback, using the
 * content bean half of the pair.
 */
package com.ximalaya.xmlyeducation.pages.train.study

import android.view.View
import com.ximalaya.xmlyeducation.bean.train.studytrain.StudyTrainContentBean
import com.ximalaya.xmlyeducation.widgets.StudyTrainItemView

class PairClickListener(private val pair: Pair<StudyTrainItemView?, StudyTrainContentBean>,
                        private val adapter: StudyTrainAdapter,
                        private val holder: StudyTrainAdapter.StudyTrainViewHolder) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Only the bean is passed on; the view in the pair is not read, and a null clickListener
        // ignores the tap.
        adapter.clickListener?.onTaskClick(pair.second)
    }
}
