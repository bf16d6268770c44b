/*
 * Shows a horizontal list of study trains and exams and sends each tap to a page. onCreateView
 * creates the presenter and a MultiTypeAdapter that maps each item class to a binder.
 * loadTrainData asks the presenter to load. onDataLoaded reads the presenter's items back, appends
 * marker items, updates the all-tasks label and hands the list to the adapter. Taps on trains,
 * tasks, exams, the more entry and the all-tasks label lead to deep links or exam activities.
 */
package com.ximalaya.xmlyeducation.pages.train.study

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.ximalaya.xmlyeducation.R
import com.ximalaya.xmlyeducation.app.BaseLoaderFragment
import com.ximalaya.xmlyeducation.bean.train.studytrain.StudyTrainBean
import com.ximalaya.xmlyeducation.bean.train.studytrain.StudyTrainContentBean
import com.ximalaya.xmlyeducation.pages.audioplay.AudioPlayContract
import com.ximalaya.xmlyeducation.pages.common.adapter.OnItemClickListener
import com.ximalaya.xmlyeducation.pages.exam.detail.ExamDetailActivity
import com.ximalaya.xmlyeducation.pages.exam.result.ExamResultActivity
import com.ximalaya.xmlyeducation.pages.study.subscribe.RefreshableTab
import com.ximalaya.xmlyeducation.pages.train.examlist.Exam
import com.ximalaya.xmlyeducation.pages.train.examlist.ExamItemAdapter
import com.ximalaya.xmlyeducation.track.TrackConverter
import com.ximalaya.xmlyeducation.utils.PlayerUtils
import com.ximalaya.xmlyeducation.utils.ToastUtils
import me.drakeet.multitype.MultiTypeAdapter

class StudyTrainFragment : BaseLoaderFragment(), View.OnClickListener, OnItemClickListener, TrainItemClickListener, StudyTrainContract.View {

    /**
     * getTip is called when there are no items, and showError when items arrive while the fragment
     * is not added; a null callback silences both.
     */
    private var callback: TaskStateCallback? = null

    private var allTaskView: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: MultiTypeAdapter? = null

    /**
     * Created in onCreateView, so loadTrainData and onDataLoaded do nothing before the view is
     * built.
     */
    private var presenter: StudyTrainContract.Presenter? = null
    /**
     * Refreshed at the start of each onDataLoaded, when set.
     */
    private var subscribeHelper: RefreshableTab? = null

    fun setCallback(callback: TaskStateCallback?) {
        this.callback = callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        presenter = StudyTrainPresenter(this)
        val contentView = inflater.inflate(R.layout.fragment_study_train, container, false)
        allTaskView = contentView.findViewById<TextView>(R.id.tvAllTask)
        allTaskView?.setOnClickListener(this)
        recyclerView = contentView.findViewById<RecyclerView>(R.id.ryTrain)
        adapter = MultiTypeAdapter()
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        recyclerView?.adapter = adapter
        recyclerView?.layoutManager = layoutManager
        val studyTrainAdapter = StudyTrainAdapter(activity as Activity)
        studyTrainAdapter.clickListener = this
        studyTrainAdapter.setClickListener(this)
        // MultiTypeAdapter picks a binder by item class. Every class onDataLoaded puts in the list
        // (train beans, NoneTrainItem, MoreTaskItem) is registered here, alongside Exam and
        // StudyTrainEmptyMarker.
        adapter?.register(StudyTrainBean::class.java, studyTrainAdapter)
        adapter?.register(NoneTrainItem::class.java, NoneTrainAdapter(context))
        adapter?.register(StudyTrainEmptyMarker::class.java, UnsupportedTypeAdapter(context))
        val examItemAdapter = ExamItemAdapter(activity)
        // An exam tapped here always opens its detail page by examId. onItemClick instead routes
        // exams by result state through openExamPage.
        examItemAdapter.itemClickListener = {
            val intent = Intent(context, ExamDetailActivity::class.java)
            intent.putExtra("extra_long_exam_id", it.examId)
            startActivity(intent)
        }
        adapter?.register(Exam::class.java, examItemAdapter)
        val moreTaskBinder = MoreTaskBinder(context)
        // Opens the same Train deep link as the all-tasks label.
        moreTaskBinder.setClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("bily://Train"))
            startActivity(intent)
        }
        adapter?.register(MoreTaskItem::class.java, moreTaskBinder)
        return contentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        adapter?.notifyDataSetChanged()
    }

    override fun onDataLoaded() {
        cancelSubscribe()

        presenter?.getItems()?.let {
            // This branch only reports to the callback; the list is still shown below when the
            // fragment is added. With zero items and a count of 5, the row holds just a
            // MoreTaskItem.
            when (it.size) {
                0 -> {
                    callback?.getTip()
                }
                1 -> {
                    // One train becomes [train, NoneTrainItem] before any more entry is added.
                    it.add(NoneTrainItem())
                    if (!isAdded()) callback?.showError()
                }
                else -> {
                    if (!isAdded()) callback?.showError()
                }
            }
            // While the fragment is detached, the list is changed but never given to the adapter.
            if (isAdded()) {
                val count = presenter?.getCount()
                // A null count counts as 0. A count of 5 appends a MoreTaskItem; a count of 3 does
                // not.
                if ((count ?: 0) > 3) {
                    it.add(MoreTaskItem())
                }
                // A null count leaves the label with nothing appended.
                allTaskView?.text = "全部任务${count ?: ""}"
                adapter?.items = it
                adapter?.notifyDataSetChanged()
            }
        } ?: callback?.getTip()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvAllTask -> openTrainPage()
        }
    }

    private fun openTrainPage() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("bily://Train"))
        startActivity(intent)
    }

    override fun onItemClick(view: View?, position: Int) {
        // The position indexes the adapter's items, markers included; marker items match neither
        // branch and do nothing.
        val item = adapter?.items?.get(position)
        if (item is StudyTrainBean) {
            // A null trainId returns without opening anything.
            if (item.trainId ?: return > -1) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("bily://train_detail"))
                intent.putExtra("trainId", item.trainId ?: return)
                startActivity(intent)
            }
        } else if (item is Exam) {
            openExamPage(item.userExamResult, item.userExamId, item.examId)
        }
    }

    override fun onTaskClick(bean: StudyTrainContentBean?) {
        val task = bean?.item
        // task types: 1 course, 2 audio, 9 exam
        when (bean?.type) {
            1 -> {
                task?.let {
                    // A task without a courseId opens nothing.
                    if (it.courseId != null) {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("bily://course_album"))
                        intent.putExtra("courseId", it.courseId!!)
                        intent.putExtra("title", "我的任务")
                        startActivity(intent)
                    }

                }
            }
            2 -> {
                task?.let {
                    if (task.bookId != null) {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("bily://audio_detail"))
                        intent.putExtra("from", 1003)
                        intent.putExtra("audioType", AudioPlayContract.TYPE_BOOK)
                        intent.putExtra("title", it.title)
                        intent.putExtra("bookId", it.bookId ?: -1L)
                        intent.putExtra("totalCount", 1)
                        activity?.startActivity(intent)
                        // After the audio page is started, the task is also converted to one track
                        // and played from index 0. A null conversion skips only the playback.
                        TrackConverter.studyTrainContentToTrack(task)?.let { track ->
                            PlayerUtils.playTrackList(arrayListOf(track), 0, true)
                        }
                    }
                }
            }
            9 -> {
                task?.let {
                    // Exam tasks share openExamPage with exam list items, so their result state
                    // picks the page.
                    openExamPage(it.userExamResult, it.userExamId, it.examId)
                }
            }
            else -> {
                // A null bean has a null type and also ends here, showing the toast when a context
                // exists.
                context?.apply {
                    ToastUtils.showToast(this, "当前版本不支持该任务类型", Toast.LENGTH_LONG)
                }
            }
        }
    }

    // 1 and 2 open the result page, 3 opens the exam itself
    private fun openExamPage(examType: Int?, userExamId: Long?, examId: Long?) {
        // Any other result value, null included, opens nothing.
        when (examType) {
            1 -> {
                val intent = Intent(attachedActivity, ExamResultActivity::class.java)
                intent.putExtra("extra_long_user_exam_id", userExamId)
                attachedActivity.startActivity(intent)
            }
            2 -> {
                val intent = Intent(attachedActivity, ExamResultActivity::class.java)
                intent.putExtra("extra_long_user_exam_id", userExamId)
                attachedActivity.startActivity(intent)
            }
            3 -> {
                val intent = Intent(attachedActivity, ExamDetailActivity::class.java)
                intent.putExtra("extra_long_exam_id", examId)
                attachedActivity.startActivity(intent)
            }
        }
    }

    fun loadTrainData() {
        presenter?.loadData()
    }

    fun cancelSubscribe() {
        // Only refreshes the helper; with no helper set, this does nothing.
        subscribeHelper?.refresh()
    }

    fun setSubscribeHelper(helper: RefreshableTab?) {
        subscribeHelper = helper
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
