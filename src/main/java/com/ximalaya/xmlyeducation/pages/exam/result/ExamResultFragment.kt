/*
 * Draws an exam result from the ExamResultViewModel it shares with its host activity. onCreateView
 * inflates the layout through ExamResultViewCreator. onViewCreated then observes examLiveData, and
 * each emission rewrites the scores, the pass mark, one row per answer-count entry, and the detail
 * and retry buttons. The detail button opens ExamAnswerActivity with the userExamId read at click
 * time. Retry checks the exam's open condition, asks for confirmation, then starts
 * ExamProblemActivity with exam.id and finishes the host activity.
 */
package com.ximalaya.xmlyeducation.pages.exam.result

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.ximalaya.xmlyeducation.R
import com.ximalaya.xmlyeducation.bean.exam.Exam
import com.ximalaya.xmlyeducation.pages.exam.problem.ExamAnswerActivity
import com.ximalaya.xmlyeducation.pages.exam.problem.ExamProblemActivity
import com.ximalaya.xmlyeducation.utils.cache.SoftReferenceCache
import com.ximalaya.xmlyeducation.utils.DpUtils
import com.ximalaya.xmlyeducation.views.EndAligmentTitleInfoView
import com.ximalaya.xmlyeducation.views.exam.ExamInnerDescriptionView

/**
 * @Description: 考试结果页面
 */
class ExamResultFragment : Fragment() {

    /**
     * Replaced by a new creator on every onCreateView, so it only ever refers to the current
     * inflation.
     */
    private var viewHolder: SoftReferenceCache<View>? = null

    /**
     * Scoped to the activity rather than the fragment, so this is the same instance
     * ExamResultActivity fills; returns null while the fragment has no activity.
     */
    private fun obtainViewModel(): ExamResultViewModel? {
        activity?.let {
            return ViewModelProviders.of(it).get(ExamResultViewModel::class.java)
        }
        return null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The creator keeps the inflater and container so that its createValue can inflate the
        // layout.
        viewHolder = ExamResultViewCreator(inflater, container)
        return viewHolder?.get()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the fragment has no activity here, no observer is registered and the layout keeps its
        // inflated defaults.
        obtainViewModel()?.let { viewModel ->
            viewModel.examLiveData.observe(this@ExamResultFragment, object : Observer<Exam?> {
                override fun onChanged(exam: Exam?) {
                    // toInt drops the fraction, so a score of 87.6 shows as "87分"; a null exam or
                    // a null score shows "--". The two lines below format the total and pass
                    // scores the same way.
                    view!!.findViewById<AppCompatTextView>(R.id.textViewScore).text =
                            "${exam?.userScore?.let { "${it.toInt()}分" } ?: "--"}"

                    view!!.findViewById<ExamInnerDescriptionView>(R.id.examInnerDescriptionViewExamTotalScore).descriptionView.text =
                            "${exam?.totalScore?.let { "${it.toInt()}分" }
                            ?: "--"}"

                    view!!.findViewById<ExamInnerDescriptionView>(R.id.examInnerDescriptionViewPassScore).descriptionView.text =
                            "${exam?.passScore?.let { "${it.toInt()}分" }
                            ?: "--"}"

                    // Seconds are rounded up to whole minutes: 61 s → ceil(1.0167) = 2 → "2分钟",
                    // and 0 s → "0分钟".
                    view!!.findViewById<ExamInnerDescriptionView>(R.id.examInnerDescriptionViewExamDuration).descriptionView.text =
                            "${exam?.userSpentTimeSec?.let { "${(Math.ceil(it.toDouble() / 60.0)).toInt() }分钟" } ?: "--"}"

                    // 设置检查详情按钮
                    view!!.findViewById<TextView>(R.id.textViewCheckDetail).setOnClickListener(object : View.OnClickListener {
                        // The listener is set again on every emission and replaces the previous
                        // one. userExamId is read at click time, and a null id makes the click do
                        // nothing.
                        override fun onClick(view: View) {
                            activity?.let { activity ->
                                val userExamId = obtainViewModel()?.userExamId?.value
                                userExamId ?: return
                                startActivity(
                                        Intent(activity, ExamAnswerActivity::class.java).apply {
                                            putExtra("extra_long_user_exam_id", userExamId)
                                        }
                                )
                            }
                        }
                    })

                    // 标题
                    view!!.findViewById<TextView>(R.id.textViewContentTitle).apply {
                        text = exam?.name
                    }

                    // 如果不能查看详情
                    view!!.findViewById<TextView>(R.id.textViewCheckDetail).apply {
                        // A null canViewDetail counts as false. INVISIBLE keeps the button's space
                        // in the layout, unlike the GONE used for the retry button.
                        visibility = if (exam?.canViewDetail == true) View.VISIBLE else View.INVISIBLE
                    }

                    // 考试是否通过
                    when (exam?.userExamStatus) {
                        Exam.USER_EXAM_STATUS_PASSED -> {
                            view!!.findViewById<AppCompatImageView>(R.id.imageViewPassingMark).let {
                                it.visibility = View.VISIBLE
                                it.setImageResource(R.drawable.img_exam_result_passed)
                            }
                        }
                        Exam.USER_EXAM_STATUS_NOT_PASS -> {
                            view!!.findViewById<AppCompatImageView>(R.id.imageViewPassingMark).let {
                                it.visibility = View.VISIBLE
                                it.setImageResource(R.drawable.img_exam_result_not_pass)
                            }
                        }
                        else -> {
                            view!!.findViewById<AppCompatImageView>(R.id.imageViewPassingMark).let {
                                it.visibility = View.INVISIBLE
                            }
                        }
                    }

                    // 考试结果信息
                    view!!.findViewById<LinearLayout>(R.id.linearLayoutExamInfo).let { container ->
                        container.removeAllViews()
                        context?.let { context ->
                            exam?.problemAnswerCountMap?.let { map ->
                                for (entry in map) {
                                    // Each map entry becomes one row, in the map's iteration
                                    // order. For example, an entry with key K, rightCount 3 and
                                    // wrongCount 1 shows "K:" beside "    正确3    错误1", both at
                                    // 16sp.
                                    EndAligmentTitleInfoView(context).apply {
                                        this.titleView.text = "${entry.key}:"
                                        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                                        this.descriptionView.text = "    正确${entry.value.rightCount}" +
                                                "    错误${entry.value.wrongCount}"
                                        this.descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                                    }.let { view ->
                                        container.addView(view, ViewGroup.MarginLayoutParams(
                                                ViewGroup.MarginLayoutParams.MATCH_PARENT,
                                                ViewGroup.MarginLayoutParams.WRAP_CONTENT
                                        ).apply {
                                            // 8dp, converted by DpUtils and truncated to Int, is
                                            // used as both the top and the bottom margin of each
                                            // row.
                                            DpUtils.dpToPxFloat(activity, 8).toInt().let {
                                                bottomMargin = it
                                                topMargin = it
                                            }

                                        })
                                    }
                                }
                            }
                        }
                    }

                    // 重试按钮
                    if (exam != null && exam.takePartInStatus?.can == true) {
                        view!!.findViewById<Button>(R.id.buttonRetry).also {
                            it.visibility = View.VISIBLE
                        }.setOnClickListener {
                            activity?.let { activity ->
                                when (exam.examOpenCondition) {
                                    Exam.EXAM_OPEN_CONDITION_NO_LIMIT -> {
                                        showStartDialog(activity, exam)
                                    }
                                    Exam.EXAM_OPEN_CONDITION_FINISH_TRAIN -> {
                                        if (exam.linkedTraining?.completed == true) {
                                            showStartDialog(activity, exam)
                                        } else {
                                            AlertDialog.Builder(activity)
                                                    .setMessage("请先完成课程学习，再参与考试")
                                                    .setPositiveButton("确定", DismissListener)
                                                    .show()
                                        }
                                    }
                                    else -> {
                                        showStartDialog(activity, exam)
                                    }
                                }
                            }
                        }
                    } else {
                        view!!.findViewById<Button>(R.id.buttonRetry).let {
                            it.visibility = View.GONE
                        }
                    }
                }
            })
        }
    }

    /**
     * Confirming dismisses the dialog, launches ExamProblemActivity with exam.id under
     * "extra_long_exam_id" (the exam id, not the user exam id used for the answer page), then
     * finishes the host activity. Cancel only dismisses. Returns the dialog that is already shown.
     */
    private fun showStartDialog(activity: FragmentActivity, exam: Exam): AlertDialog? {
        return AlertDialog.Builder(activity)
                .setTitle("确认")
                .setMessage("若中途退出考试，系统将自动交卷")
                .setPositiveButton("开始考试") { di, i ->
                    di.dismiss()
                    startActivity(
                            Intent(activity, ExamProblemActivity::class.java).apply {
                                putExtra("extra_long_exam_id", exam.id)
                            }
                    )
                    activity.finish()
                }
                .setNegativeButton("取消", CancelListener)
                .show()
    }

    /**
     * Stateless singleton, so one instance can serve every dialog; it only dismisses the dialog it
     * is given.
     */
    object DismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }
    }

    /**
     * Behaves exactly like DismissListener; it is used as the negative button of the start dialog.
     */
    object CancelListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }
    }

    /**
     * createValue inflates activity_exam_result against the saved container without attaching,
     * leaving the fragment framework to add the view.
     */
    class ExamResultViewCreator(
            private val inflater: LayoutInflater,
            private val container: ViewGroup?
    ) : SoftReferenceCache<View>(){
        override fun createValue(): View = inflateLayout()

        protected fun inflateLayout(): View =
                inflater.inflate(R.layout.activity_exam_result, container, false)
    }

    /**
     * Only calls super; viewHolder and the examLiveData observer are left as they are.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
