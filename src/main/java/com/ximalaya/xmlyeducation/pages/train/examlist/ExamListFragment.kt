/*
 * Fragment that lists exams in the inherited recycler view and opens an exam screen when a row is
 * tapped. Loading goes through the presenter: refreshExamList when the activity is created and
 * loadExamList on pull-to-refresh. The view callbacks showExamContent, showMoreExams,
 * showExamEmpty and showNetworkError then redraw from the presenter's state. The shared trainId is
 * set by a tab-1 tap and passed to loadExamDetail on every resume. showExamDetail then drops the
 * matching exam row.
 */
package com.ximalaya.xmlyeducation.pages.train.examlist

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ximalaya.xmlyeducation.R
import com.ximalaya.xmlyeducation.pages.exam.detail.ExamDetailActivity
import com.ximalaya.xmlyeducation.pages.exam.result.ExamResultActivity
import com.ximalaya.xmlyeducation.pages.train.TrainContract
import com.ximalaya.xmlyeducation.pages.train.trainlist.BaseTaskListFragment

class ExamListFragment : BaseTaskListFragment(), TrainContract.ExamListView {

    /**
     * Holds the examId of the last exam opened from tab 1, not a training id; it stays null until
     * such a tap.
     */
    private var trainId: Long? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        val activity = activity as Activity
        // Rows are told apart by class: ExamPageData items render as titles and Exam items as exam
        // rows.
        adapter.register(ExamPageData::class.java, ExamTitleAdapter(activity))
        adapter.register(Exam::class.java, ExamItemAdapter(activity).apply {
            // Routing depends on the presenter's tabType. Tab 1 always opens the detail screen,
            // and tab 2 branches on userExamId. Any other value, or a null presenter, ignores the
            // tap.
            itemClickListener = {
                when(presenter?.tabType) {
                    1 -> {
                        if(it.examId != null) {
                            trainId = it.examId
                            openExamDetail(it.examId)
                        }
                    }
                    2 -> {
                        // A null userExamId counts as 0. So null or 0 opens the detail screen,
                        // while 57 opens the result screen.
                        if ((it.userExamId ?: 0L) <= 0) {
                            //未开始作答的考试
                            if(it.examId != null) {
                                openExamDetail(it.examId)
                            }
                        } else {
                            //已经开始作答的考试
                            val intent = Intent(context, ExamResultActivity::class.java)
                            // The result screen is keyed by userExamId, whereas the detail screen
                            // is keyed by examId.
                            intent.putExtra("extra_long_user_exam_id", it.userExamId)
                            startActivity(intent)
                        }
                    }
                }
            }
        })
        return view
    }

    private fun openExamDetail(id: Long) {
        val intent = Intent(context, ExamDetailActivity::class.java)
        intent.putExtra("extra_long_exam_id", id)
        startActivity(intent)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        presenter?.refreshExamList()
    }

    override fun showExamContent() {
        val items = presenter?.getExamItems()
        // A null list, which happens when there is no presenter, also falls through to the empty
        // state.
        if(items.isNullOrEmpty()) {
            showExamEmpty()
        } else {
            adapter.setItems(items)
            // The footer code depends on hasMoreExams; a null presenter is treated the same as no
            // more pages.
            if(presenter?.hasMoreExams() == true) {
                recycleView.addLoadMoreItem(1021)
            } else {
                recycleView.addLoadMoreItem(1010)
            }
            adapter.notifyDataSetChanged()
        }
    }

    override fun showExamEmpty() {
        // Tab 2 gets the history empty layout, and every other tab, including null, gets the
        // current-exam one.
        showStatus(when(presenter?.tabType) {
            2 -> R.layout.fragment_none_history_exam
            else -> R.layout.fragment_none_current_exam
        }, null)
    }

    override fun showMoreExams() {
        // Paging redraws through the same path, so the whole item list is replaced rather than
        // appended.
        showExamContent()
    }

    override fun onRefresh() {
        presenter?.loadExamList()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first, when trainId may still be null.
        presenter?.loadExamDetail(trainId)
    }

    override fun showExamDetail(id: Long) {
        val items = adapter.items
        val iterator = items.iterator()
        // An explicit iterator lets the row be removed during traversal. Only the first Exam with
        // a matching examId is removed before returning.
        while (iterator.hasNext()) {
            val item = iterator.next()
            if(item is Exam && item.examId == id) {
                iterator.remove()
                adapter.notifyDataSetChanged()
                return
            }
        }
    }

    override fun showNetworkError() {
        // On a network error, existing rows stay and the footer switches to no-more.
        recycleView.showNoMore()
        adapter.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
