/*
 * Shows the detail of one exam, chosen by an id from the launching intent. The id goes into the
 * view model's id LiveData, and an observer on it sets the loading state, fetches the exam and
 * writes the outcome to the view model's state, exam and status LiveData. A retry from the
 * network-error fragment sets the same id again, which runs the fetch once more.
 */
package com.ximalaya.xmlyeducation.pages.exam.detail

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.widget.Toast

import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.LogUtils
import com.ximalaya.xmlyeducation.bean.exam.Exam
import com.ximalaya.xmlyeducation.pages.NetWorkErrorFragment
import com.ximalaya.xmlyeducation.pages.exam.BaseExamDetailActivity
import com.ximalaya.xmlyeducation.pages.exam.ExamState
import com.ximalaya.xmlyeducation.utils.lazy.LazyValue
import com.ximalaya.xmlyeducation.utils.ToastUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ExamDetailActivity : BaseExamDetailActivity(), NetWorkErrorFragment.ErrorActionListener {

    /**
     * ViewModelProviders keys the view model to this activity, so each access returns the same
     * instance.
     */
    override val viewModel: ExamDetailViewModel
        get() = ViewModelProviders.of(this)[ExamDetailViewModel::class.java]

    override fun onErrorAction(fragment: NetWorkErrorFragment) {
        // Re-emitting the current exam id makes the observer load the exam again
        viewModel.examIdLiveData.value = viewModel.examIdLiveData.value
    }

    override val contentFragment: Fragment get() {
        return fragmentHolder.get() as Fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleText("考试详情")
        // setValue notifies even when the value is unchanged, so this observer also runs on retry.
        // A null id shows a toast and finishes the activity instead of fetching.
        viewModel.examIdLiveData.observe(this, Observer {
            viewModel.stateLiveData.value = ExamState.LoadingState
            if (it == null) {
                LogUtils.d(ExamDetailActivity::class.java.simpleName,
                        "!!!!!!!!!!!!!!!!!!!!没有examId， 关闭activity!!!!!!!!!!!!!!!")
                ToastUtils.showToast(this, "没有考试数据,请刷新重试", Toast.LENGTH_SHORT)
                finish()
                return@Observer
            }
            // The request runs on the io scheduler and reports on the main thread. It is bound to
            // the activity lifecycle, so results arriving after teardown are dropped.
            Exam.requestExam(it)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(AndroidLifecycle.createLifecycleProvider(this).bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .subscribe({
                        viewModel.stateLiveData.value = ExamState.ContentState
                        viewModel.examLiveData.value = it
                        // Clearing the status removes any earlier failure message after a
                        // successful retry.
                        viewModel.statusLiveData.value = null
                    }, {
                        viewModel.stateLiveData.value = ExamState.ErrorState
                        viewModel.statusLiveData.value = "加载失败"
                    })
        })
        readExamId(intent)
    }

    private fun readExamId(intent: Intent) {
        // A default of -1 means the extra is absent, and then no id is set and no request starts.
        val examId = intent.getLongExtra("extra_long_exam_id", -1)

        if (examId == -1L) {
            return
        }
        viewModel.examIdLiveData.value = examId
    }

    /**
     * createValue builds the ExamDetailFragment that contentFragment returns.
     */
    private val fragmentHolder = object : LazyValue() {
        override fun createValue(): Any {
            return newDetailFragment()
        }

        protected fun newDetailFragment(): ExamDetailFragment {
            return ExamDetailFragment()
        }
    }

    companion object
}
