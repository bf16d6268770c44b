/*
 * Runs a timed exam screen that pauses playback, loads the exam named in the intent on an io
 * thread and puts the result in examLiveData. When onExamLoaded receives an exam with a positive
 * time left, it starts a countdown that writes the remaining seconds back into the exam and shows
 * them as hh:mm:ss. Submission starts from the last button, the back dialog or the timer's end.
 * All of them go through submitExam, which shows a progress dialog and either opens the result
 * screen or shows a failure dialog. The timeUp flag set by the timer decides which dialog appears
 * after a submit.
 */
package com.ximalaya.xmlyeducation.pages.exam.problem

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.ProgressBar

import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.LogUtils
import com.ximalaya.xmlyeducation.R
import com.ximalaya.xmlyeducation.bean.exam.Exam
import com.ximalaya.xmlyeducation.bean.exam.answer.Answer
import com.ximalaya.xmlyeducation.bean.exam.answer.choose.ChooseProblemAnswer
import com.ximalaya.xmlyeducation.bean.exam.problem.Problem
import com.ximalaya.xmlyeducation.pages.exam.result.ExamResultActivity
import com.ximalaya.xmlyeducation.utils.PlayerUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.io.Serializable

class ExamProblemActivity : ExamBaseActivity() {

    /**
     * The adapter marks a choice as selected only when the current problem's answer is a
     * ChooseProblemAnswer whose selected items contain that choice.
     */
    override fun createAdapter(): AnswerAdapter = SelectedItemChecker()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PlayerUtils.pausePlayback(this)
        val id = intent.getLongExtra("extra_long_exam_id", -1L)
        // A missing or non-positive id leaves examId null. On a load failure, showRetryDialog then
        // shows examIdIsNullDialog instead of offering a retry.
        examId = if (id<=0L) null else id
        // With no index extra, the exam opens at the first problem.
        indexLiveData.value = intent.getIntExtra("ExtraCurrentProblemIndex", 0)
        // The raw id is passed even when it is non-positive, so a failed load with such an id ends
        // in examIdIsNullDialog rather than a retry.
        loadExam(id)
    }

    private fun loadExam(id: Long) {
        loadingDialog.show()
        // The request runs on the io scheduler and its result arrives on the main thread. The
        // disposable is kept so onDestroy can stop a load that is still in flight.
        loadDisposable = Exam.requestExamWhileStart(id)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe({
                loadingDialog.dismiss()
                examLiveData.value = it
            }, {
                loadingDialog.dismiss()
                it.printStackTrace()
                examLiveData.value = null
                showRetryDialog()
            })
    }

    override fun onExamLoaded(exam: Exam?) {
        // Any earlier timer is cancelled first, so a second exam delivery, such as one after a
        // retry, cannot leave two timers updating the same label.
        countDownTimer?.cancel()
        super.onExamLoaded(exam)
        if(exam==null)
            return
        // A null time left leaves the label as it is. A value of -1, zero or any other negative
        // hides it. A value of 90 starts a timer of 90000 ms that ticks every 500 ms, and the
        // label shows "--:--" until the first tick.
        exam.examTimeLeftSec?.let {
            val textViewTimeLeft = findViewById<AppCompatTextView>(R.id.textViewTimeLeft)
            textViewTimeLeft.text = if (it == -1L) {
                textViewTimeLeft.visibility = View.INVISIBLE
                ""
            } else if (it > 0L) {
                textViewTimeLeft.visibility = View.VISIBLE
                ExamCountDownTimer(it, it * 1000L, tickInterval, this, exam).let {
                    countDownTimer = it
                    it.start()
                    "--:--"
                }
            } else {
                textViewTimeLeft.visibility = View.INVISIBLE
                ""
            }
        }
    }

    private fun navigateToResult() {
        val intent = Intent(this, ExamResultActivity::class.java)
        // The cast selects the Serializable overload of putExtra; when no exam is loaded the extra
        // is null.
        intent.putExtra("extra_long_user_exam_id", examLiveData.value?.userExamId as Serializable?)
        startActivity(intent)
        // Finishing here means Back on the result screen does not return to the exam.
        finish()
    }

    override fun onBackClick() {
        onBackPressed()
    }

    /**
     * Back never leaves directly: cancelling only closes the dialog, and the other button submits
     * interactively, which navigates on success.
     */
    override fun onBackPressed() {
        AlertDialog.Builder(this)
            .setTitle("提示").setMessage("中途退出考试，系统将自动交卷")
            .setPositiveButton("取消", CancelClickListener)
            .setNegativeButton("交卷并退出", object:DialogInterface.OnClickListener{
                override fun onClick(di: DialogInterface, which: Int) {
                    di.cancel()
                    submitExam()
                }
            })
            .create()
            .show()
    }

    private class SelectedItemChecker : AnswerAdapter() {
        override fun isItemSelected(currentItem: ChooseProblemAnswer.ChooseItem, problem: Problem): Boolean {
            (problem.answer as? ChooseProblemAnswer)?.apply {
                return this.getSelectedItems().contains(currentItem)
            }
            // Non-choice answers, or a missing answer, are never shown as selected.
            return false
        }
    }

    /**
     * Example: 3725000 ms gives 1 hour, 125000 ms left for 2 minutes and 5000 ms for 5 seconds, so
     * the result is "01:02:05". Hours are not wrapped at 24.
     */
    private fun formatTime(mills: Long): String {
        val hours = mills / (1000 * 60 * 60)
        val mins = (mills % (1000 * 60 * 60)) / (1000 * 60)
        val secs = (mills % (1000 * 60)) / (1000 )
        return String.format("%02d:%02d:%02d", hours, mins, secs)
    }

    /**
     * Ticks come every 500 ms, while onTick truncates to whole seconds, so each displayed second
     * is refreshed about twice.
     */
    private val tickInterval = 500L
    private var countDownTimer: CountDownTimer? = null
    private var loadDisposable: Disposable? = null

    /**
     * The timer holds a reference to the activity and the exam; onDestroy cancels it so it stops
     * touching the views.
     */
    private class ExamCountDownTimer(
        private val totalSec: Long,
        millisInFuture: Long,
        countDownInterval: Long,
        private val activity: ExamProblemActivity,
        private val exam: Exam
    ) :
        CountDownTimer(millisInFuture, countDownInterval) {

        override fun onFinish() {
            // timeUp is set before submitting so that a failed submit shows the dialog that only
            // allows leaving. Passing false means a successful submit does not navigate; the
            // confirm button of the time-up dialog does that.
            activity.timeUp = true
            activity.submitExam(false)
        }

        override fun onTick(millisUntilFinished: Long) {
            // Integer division drops the fraction, so 89600 ms is stored as 89 seconds.
            exam.examTimeLeftSec = millisUntilFinished / 1000
            this.activity.findViewById<AppCompatTextView>(R.id.textViewTimeLeft).text = activity.formatTime(millisUntilFinished)
        }
    }

    private fun showTimeUpDialog() {
        // The dialog is skipped while the activity is finishing, because showing it then would
        // attach it to a closing window.
        if (!isFinishing)
            AlertDialog.Builder(this)
                .setTitle("考试时间到").setMessage("考试时间到，系统已自动交卷")
                .setCancelable(false)
                .setPositiveButton("确认", object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        navigateToResult()
                    }
                })
                .show()
    }

    private fun showRetryDialog() {
        // The retry dialog can only reload when examId is known; otherwise the fixed null-id
        // dialog is shown.
        examId?.let {
            AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("错误")
                .setMessage("考试数据加载失败，是否重试")
                .setPositiveButton("重试", RetryClickListener(it, this))
                .setNegativeButton("退出", object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        dialog?.dismiss()
                        finish()
                    }
                })
                .create()
                .show()
        }?:examIdIsNullDialog.show()
    }

    /**
     * A tap toggles choice i on the current problem's choice answer: selected becomes unselected
     * and the reverse. The whole list is then refreshed so the checked states redraw.
     */
    override fun bindAnswerItem(holder: RecyclerView.ViewHolder, data: Answer.Item, i: Int) {
        // Nothing is toggled until a current index has been set.
        if (indexLiveData.value == null)
            return
        when (answerAdapter?.getCurrentProblem()?.answer) {
            is ChooseProblemAnswer -> {
                (answerAdapter?.getCurrentProblem()?.answer as ChooseProblemAnswer).apply {
                    if (this.contains(i))
                        this.cancelItem(i)
                    else
                        this.selectItem(i)
                    answerAdapter?.notifyDataSetChanged()
                }
            }
            else -> {
                LogUtils.d(this::class.java.simpleName, "当前不支持，除选择题以外的题目")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.cancel()
        loadDisposable?.dispose()
    }

    private var timeUp = false
    private var submitting = false

    private fun submitExam(interactive: Boolean = true) {
        // With no loaded exam the call does nothing and shows no dialog.
        examLiveData.value?.let {
            submitting = true

            if (!isFinishing)
                submitingDialog.show()

            it.submit().subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    submitting = false
                    submitingDialog.dismiss()
                    // Only a ret value of 0 counts as success; any other value shows the same
                    // failure dialog as a network error.
                    if (it.get("ret").asInt != 0) {
                        showSubmitResult()
                    } else {
                        // A non-interactive submit stays on this screen after success and shows
                        // the time-up dialog, whose confirm navigates.
                        if (interactive)
                            navigateToResult()
                        else
                            showTimeUpDialog()
                    }
                }, {
                    submitting = false
                    submitingDialog.dismiss()
                    it.printStackTrace()
                    showSubmitResult()
                })
        }
    }

    private class RetryClickListener(private val loadId: Long, private val activity: ExamProblemActivity) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            activity.loadExam(loadId)
        }
    }

    /**
     * After time-up the failure dialog can only close the exam; otherwise the user may go back to
     * the exam and submit again.
     */
    private fun showSubmitResult() {
        if (isFinishing)
            return
        (if (timeUp)
            AlertDialog.Builder(this)
                .setTitle("自动交卷失败，本次考试结束").setMessage("点击确定退出考试")
                .setPositiveButton("确定", object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, which: Int) {
                        di.cancel()
                        finish()
                    }
                })
                .setCancelable(false)
                .create()
        else
            AlertDialog.Builder(this)
                .setTitle("试卷提交失败").setMessage("试卷提交失败，您可以返回重试或不提交退出考试")
                .setPositiveButton("返回考试", ReturnToExamListener)
                .setNegativeButton("退出考试", object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, which: Int) {
                        di.cancel()
                        finish()
                    }
                })
                .create()
        ).show()
    }

    /**
     * The last navigation button is turned into a submit button that first asks for confirmation.
     */
    override fun lockLastButton(button:Button){
        button.text = "交卷"
        button.setOnClickListener(object:View.OnClickListener{
            override fun onClick(view: View?) {
                // Counts problems whose answer is a ChooseProblemAnswer with no selected items;
                // null or non-choice answers count as answered. Example: five problems, two of
                // them choice answers with nothing selected, give a count of 2 and the warning
                // text.
                val count = (examLiveData.value?.problems?.filter { it.answer?.let { (it as? ChooseProblemAnswer)?.getSelectedItems()?.isEmpty() ?: false } ?: false }?.count() ?: 0)
                val title: String
                val message: String
                if(count>0){
                    title = "有未答题目"
                    message = "有${count}题未答，确定要交卷吗?"
                }else{
                    title = "确认"
                    message = "确定要交卷吗？"
                }
                AlertDialog.Builder(this@ExamProblemActivity)
                    .setTitle(title).setMessage(message)
                    .setPositiveButton("确定", object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            dialog.dismiss()
                            // The default interactive submit opens the result screen on success.
                            submitExam()
                        }
                    })
                    .setNegativeButton("取消", DismissClickListener)
                    .show()
            }
        })
    }

    /**
     * The progress dialog is created lazily on the first submit, then reused, and cannot be
     * cancelled by the user, so it stays up until the request ends.
     */
    private val submitingDialog: AlertDialog by lazy {
        AlertDialog.Builder(this)
            .setTitle("试卷提交中，请稍候")
            .setView(ProgressBar(this))
            .setCancelable(false)
            .create()
    }

    /**
     * Cancels the back-confirmation dialog, which keeps the user in the exam.
     */
    private object CancelClickListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, which: Int) {
            di.cancel()
        }
    }

    /**
     * Closes the submit confirmation without submitting.
     */
    private object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    /**
     * Closes the submit-failure dialog and leaves the user on the exam to try again.
     */
    private object ReturnToExamListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, which: Int) {
            di.cancel()
        }
    }

    companion object {

    }
}
