/*
 * Displays the answers of one user exam. It reads a user exam id from the launching intent,
 * fetches that exam off the main thread and pushes the result into the base activity's
 * examLiveData, which drives problem paging and button state. A missing or non-positive id shows
 * the base's no-exam dialog instead. A failed request shows a retry-or-exit dialog that restarts
 * the fetch. The nested adapter marks a choice as selected when it is among the user's recorded
 * answers.
 */
package com.ximalaya.xmlyeducation.pages.exam.problem

import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.RecyclerView
import android.widget.Button

import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle
import com.ximalaya.xmlyeducation.R
import com.ximalaya.xmlyeducation.bean.exam.Exam
import com.ximalaya.xmlyeducation.bean.exam.answer.Answer
import com.ximalaya.xmlyeducation.bean.exam.answer.choose.ChooseProblemAnswer
import com.ximalaya.xmlyeducation.bean.exam.key.choose.ChooseProblemKey
import com.ximalaya.xmlyeducation.bean.exam.problem.Problem

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ExamAnswerActivity : ExamBaseActivity() {

    override fun createAdapter(): AnswerAdapter {
        // Called from the base onCreate before this class's onCreate body runs, so it must not
        // rely on userExamId.
        return ChooseAnswerChecker()
    }

    private var userExamId: Long? = null


    /**
     * On the last problem the right button is disabled and its click listener removed, so paging
     * cannot go past the end.
     */
    override fun lockLastButton(button: Button) {
        button.isEnabled = false
        button.text = "下一题"
        findViewById<AppCompatButton>(R.id.buttonRight).setOnClickListener(null)
    }

    /**
     * Nothing extra is bound per item here.
     */
    override fun bindAnswerItem(holder: RecyclerView.ViewHolder, data: Answer.Item, position: Int) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extra_long_exam_id = intent.getLongExtra("extra_long_user_exam_id", -1)
        // The extra defaults to -1, so a missing extra, zero or any negative id all become null.
        userExamId = if (extra_long_exam_id <= 0) null else extra_long_exam_id
        // Runs after super.onCreate so the layout, adapter and LiveData observers exist before the
        // result arrives.
        loadExamAnswer()
    }

    private fun loadExamAnswer() {
        val examId = userExamId
        if (examId == null) {
            examIdIsNullDialog.show()
            return
        }
        loadingDialog.show()
        // Requested on the io scheduler and delivered on the main thread. It is bound to the
        // activity lifecycle so results stop at the matching lifecycle end event.
        Exam.requestExamAnswer(examId, true).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(AndroidLifecycle.createLifecycleProvider(this).bindToLifecycle<Exam>())
                .subscribe({
                    loadingDialog.dismiss()
                    // Setting the value on the main thread triggers the base onExamLoaded, which
                    // starts paging at index 0.
                    examLiveData.value = it
                }, {
                    loadingDialog.dismiss()
                    it.printStackTrace()
                    // Observers receive null, which the base onExamLoaded treats as missing exam
                    // data.
                    examLiveData.postValue(null)
                    showError()
                })
    }

    private fun showError() {
        AlertDialog.Builder(this)
                .setTitle("错误")
                .setMessage("服务器异常，请重试")
                .setCancelable(false)
                .setPositiveButton("重试") { dialog, _ ->
                    dialog.dismiss()
                    // Retrying repeats the whole fetch, including the loading dialog.
                    loadExamAnswer()
                }
                .setNegativeButton("退出") { dialog, _ ->
                    dialog.dismiss()
                    finish()
                }
                .create()
                .show()
    }

    class ChooseAnswerChecker : AnswerAdapter() {
        //判断当前选项用户是否已经选过
        override fun isUserSelected(currentItem: ChooseProblemAnswer.ChooseItem, problem: Problem): Boolean {
            // True only when the key is a choose-problem key whose recorded user answers contain
            // this item by equality. A null list or any other key type gives false.
            val key = problem.key
            if (key is ChooseProblemKey) {
                return key.userAnswerItems?.contains(currentItem) ?: false
            }
            return false
        }
    }

    companion object
}
