/*
 * Shows one exam's details and controls whether the user can start it. The layout is inflated
 * through a soft-reference cache. The fragment then observes two LiveData streams from the
 * activity-scoped ExamDetailViewModel: a status string that sets the bottom button, and the Exam
 * itself, which ExamInfoObserver binds into the text fields, the button and the linked-training
 * row. Both observers write the bottom button, so whichever emits last decides its state. Pressing
 * start checks the exam's open condition, then shows a confirm dialog whose positive button opens
 * ExamProblemActivity and finishes the host activity.
 */
package com.ximalaya.xmlyeducation.pages.exam.detail

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ximalaya.xmlyeducation.R
import com.ximalaya.xmlyeducation.bean.exam.Exam
import com.ximalaya.xmlyeducation.pages.exam.BaseExamDetailViewModel
import com.ximalaya.xmlyeducation.pages.exam.problem.ExamProblemActivity
import com.ximalaya.xmlyeducation.pages.train.detail.TrainDetailActivity
import com.ximalaya.xmlyeducation.utils.cache.SoftReferenceCache
import kotlinx.android.synthetic.main.activity_exam_detail.*

class ExamDetailFragment : Fragment() {

    // Holds the provider that inflates the root view; it is replaced on every onCreateView because
    // it captures that call's inflater and container.
    private var contentViewProvider: SoftReferenceCache<View>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentViewProvider = ExamDetailViewProvider(inflater, container)
        return contentViewProvider?.get()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null status enables the start button; any other value marks a load error
        getExamDetailViewModel()?.statusLiveData?.observe(this, Observer<String?> {
            if (it == null) {
                buttonBottom.isEnabled = true
                buttonBottom.text = "开始考试"
            } else {
                buttonBottom.isEnabled = false
                buttonBottom.text = "加载错误"
            }
        })
        // ExamInfoObserver is an inner class, so it reaches this fragment's synthetic view
        // references and its activity.
        getExamDetailViewModel()?.examLiveData?.observe(this, ExamInfoObserver())
    }

    // Scoped to the activity, so the activity and this fragment share one instance; returns null
    // when detached, and then neither observer is registered.
    private fun getExamDetailViewModel() = activity?.let {
        ViewModelProviders.of(it).get(ExamDetailViewModel::class.java)
    }

    // show() displays the dialog before returning it, so callers receive a dialog that is already
    // visible.
    private fun buildConfirmDialog(activity: FragmentActivity, exam: Exam): AlertDialog
            = AlertDialog.Builder(activity)
            .setTitle("确认")
            .setMessage("若途中退出考试，系统将自动交卷")
            .setPositiveButton("开始考试", StartExamClickListener(activity, exam))
            .setNegativeButton("取消", CancelDialogListener)
            .show()

    private object CancelDialogListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, p1: Int) {
            di.cancel()
        }
    }

    // Cancels the dialog, starts ExamProblemActivity with the exam id under "extra_long_exam_id",
    // then finishes the host activity so going back skips the details screen.
    private class StartExamClickListener(private val activity: FragmentActivity, private val exam: Exam) : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, p1: Int) {
            di.cancel()
            activity.startActivity(Intent(activity, ExamProblemActivity::class.java).also { it.putExtra("extra_long_exam_id", exam.id) })
            activity.finish()
        }
    }

    // Opens the training detail screen for the given training id.
    private class TrainingClickListener(private val activity: FragmentActivity, private val id: Long, private val observer: ExamInfoObserver) : View.OnClickListener {
        override fun onClick(view: View) {
            TrainDetailActivity.start(activity, id)
        }
    }

    private inner class ExamInfoObserver : Observer<Exam?> {
        override fun onChanged(exam: Exam?) {
            bindExam(exam)
        }

        fun bindExam(exam: Exam?) {
            if (exam == null) {
                return
            }
            textViewHeader.text = exam.name
            // durationSec is in seconds and is converted to whole minutes by integer division,
            // e.g. 1830 gives "30分钟"; the unlimited sentinel shows "不限时" and null shows "未知".
            examInnerDescriptionViewExamDuration.descriptionView.text =
                    exam.durationSec?.toInt()?.let { if (it == Exam.EXAM_DURATION_UNLIMIT) "不限时" else "${it / 60}分钟" } ?: "未知"
            examInnerDescriptionViewNumOfProblems.descriptionView.text =
                    exam.problemsCount?.let { "${it}题" } ?: "未知"
            examInnerDescriptionViewPassScore.descriptionView.text =
                    exam.passScore?.toInt()?.let { "${it}分" } ?: "未知"
            examInnerDescriptionViewExamTotalScore.descriptionView.text =
                    exam.totalScore?.toInt()?.let { "${it}分" } ?: "未知"
            endAligmentTitleInfoViewAvailableTime.descriptionView.text =
                    BaseExamDetailViewModel.getTimeRangeText(exam)
            endAligmentTitleInfoViewProblemType.descriptionView.text =
                    exam.containedProblemDes
            // Only an explicit retryTime of 0 shows unsupported; a null or any other value shows
            // supported.
            endAligmentTitleInfoViewCanRetry.descriptionView.text =
                    if (exam.retryTime?.let { it == 0 } == true) "不支持" else "支持"
            if (!exam.takePartInStatus.can) {
                // A null or blank reason falls back to the default message.
                val msg = exam.takePartInStatus.canNotReason
                        ?.let { if (it.trim().isEmpty()) "不能参加此考试" else it } ?: "不能参加此考试"
                buttonBottom.isEnabled = false
                buttonBottom.text = msg
                // Clearing the listener stops a start handler from an earlier bind still firing.
                buttonBottom.setOnClickListener(null)
            } else {
                buttonBottom.isEnabled = true
                buttonBottom.text = "开始考试"
                buttonBottom.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        activity?.let { activity ->
                            when (exam.examOpenCondition) {
                                null,
                                Exam.EXAM_OPEN_CONDITION_NO_LIMIT -> {
                                }
                                Exam.EXAM_OPEN_CONDITION_FINISH_TRAIN -> {
                                    // A missing linked training or a null completed flag blocks
                                    // the exam just like an unfinished one.
                                    if (exam.linkedTraining?.completed != true) {
                                        // 显示不允许考生参加考试的Alert
                                        AlertDialog.Builder(activity)
                                                .setMessage("请先完成课程学习，再参与考试")
                                                .setPositiveButton("确定", { di, i -> di.dismiss() })
                                                .show()
                                        // Returns from onClick, so the confirm dialog is never
                                        // shown.
                                        return
                                    }
                                }
                            }
                            buildConfirmDialog(activity, exam)
                        }
                    }
                })
            }
            // When there is no training, the row is hidden and its title and listener are cleared,
            // so nothing from a previously bound exam remains.
            if (exam.linkedTraining == null) {
                groupLinkedTraining.visibility = View.GONE
                linearLayoutTraining.setOnClickListener(null)
                textViewTrainingTitle.text = null
            } else {
                textViewTrainingTitle.text = exam.linkedTraining?.title
                groupLinkedTraining.visibility = View.VISIBLE
                // The click listener is attached only when the training id is non-null and the
                // fragment is attached to an activity.
                exam.linkedTraining?.id.let { id ->
                    id?.let { trainId ->
                        activity?.let {
                            linearLayoutTraining.setOnClickListener(TrainingClickListener(it, trainId, this))
                        }
                    }
                }
            }
        }

    }

    private class ExamDetailViewProvider(private val inflater: LayoutInflater, private val container: ViewGroup?) : SoftReferenceCache<View>() {
        /**
         * Inflates activity_exam_detail without attaching it to the container, as onCreateView
         * requires.
         */
        override fun createValue() = inflateView()

        protected fun inflateView(): View {
            return inflater.inflate(R.layout.activity_exam_detail, container, false)
        }
    }

}
