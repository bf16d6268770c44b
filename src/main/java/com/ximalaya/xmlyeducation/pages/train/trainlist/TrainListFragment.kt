/*
 * Shows the train list tab. After the base setup, it registers two binders on the shared adapter:
 * one for TrainDataBean title rows and one for TrainBean rows, which open TrainDetailActivity. The
 * presenter is asked for the list once the activity exists. Its callbacks then lead to
 * showTrainContent, which reads the items back from the presenter and chooses between the filled
 * list with a footer and an empty-state layout.
 */
package com.ximalaya.xmlyeducation.pages.train.trainlist

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ximalaya.xmlyeducation.R
import com.ximalaya.xmlyeducation.bean.train.TrainBean
import com.ximalaya.xmlyeducation.bean.train.TrainDataBean
import com.ximalaya.xmlyeducation.pages.train.CurrentTrainAdapter
import com.ximalaya.xmlyeducation.pages.train.TrainContract
import com.ximalaya.xmlyeducation.pages.train.TrainTitleViewBinder
import com.ximalaya.xmlyeducation.pages.train.detail.TrainDetailActivity

class TrainListFragment : BaseTaskListFragment(), TrainContract.TrainListView {


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        // The super call must come first because it creates adapter; registering before it would
        // hit an uninitialized lateinit.
        var res = super.onCreateView(inflater, container, savedInstanceState)
        adapter.register(TrainDataBean::class.java, TrainTitleViewBinder(activity as Activity))
        val activity = activity as Activity
        val adapterItem = CurrentTrainAdapter(activity)
        // A tapped TrainBean row opens the detail screen with its trainId under the "trainId"
        // extra.
        adapterItem.itemClickListener = {
            val intent = Intent(this@TrainListFragment.activity, TrainDetailActivity::class.java)
            intent.putExtra("trainId", it.trainId)
            startActivity(intent)
        }
        adapter.register(TrainBean::class.java, adapterItem)
        return res
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        presenter?.refreshTrainList()
    }

    override fun showTrainContent() {
        val trainItems = presenter?.getTrainItems()
        // isNullOrEmpty covers both a null presenter and an empty list, and both show the empty
        // page.
        if (!trainItems.isNullOrEmpty()) {
            adapter.setItems(trainItems)
            // footer type depends on whether all trains have been loaded
            if (presenter?.isAllTrainDone() == true) {
                recycleView.addLoadMoreItem(1021)
            } else {
                // A null presenter also lands here, because null == true is false.
                recycleView.addLoadMoreItem(1010)
            }
            adapter.notifyDataSetChanged()
        } else {
            showTrainEmpty()
        }
    }

    override fun showTrainEmpty() {
        val tabType = presenter?.tabType
        // Only a tabType of 2 picks the history-empty layout; any other value, or a null
        // presenter, picks the current-empty layout.
        showStatus(if (tabType == 2) R.layout.fragment_none_history_train
        else R.layout.fragment_none_current_train, null)
    }

    override fun showTrainData(trainData: TrainDataBean?) {
        showTrainContent()
    }

    override fun onRefresh() {
        // This reloads the list, while onLoadMoreRequested asks for the next page.
        presenter?.loadTrainList()
    }

    override fun showNetworkError() {
        // On a network error, the current items stay and only the footer switches to its no-more
        // state.
        recycleView.showNoMore()
        adapter.notifyDataSetChanged()
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
