/*
 * Shows the exam result screen. onCreate reads the user exam id from the intent into
 * ExamResultViewModel.userExamId. An observer on that LiveData loads the exam answer and publishes
 * loading, content or error state plus the exam to the view model, where the fragment reads it. A
 * retry from the network error page sets userExamId again, which runs the observer and the request
 * once more.
 */
package com.ximalaya.xmlyeducation.pages.exam.result

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.widget.Toast
import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle
import com.ximalaya.xmlyeducation.bean.exam.Exam
import com.ximalaya.xmlyeducation.pages.NetWorkErrorFragment
import com.ximalaya.xmlyeducation.pages.exam.BaseExamDetailActivity
import com.ximalaya.xmlyeducation.pages.exam.BaseExamDetailViewModel
import com.ximalaya.xmlyeducation.pages.exam.ExamState
import com.ximalaya.xmlyeducation.utils.cache.SoftReferenceCache
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * @Description: 考试结果activity
 */
class ExamResultActivity : BaseExamDetailActivity(), NetWorkErrorFragment.ErrorActionListener {
    /**
     * Computed on every access, but ViewModelProviders returns the same ExamResultViewModel
     * instance for this activity each time.
     */
    override val viewModel: BaseExamDetailViewModel get() = obtainViewModel()

    companion object {}

    override fun onErrorAction(fragment: NetWorkErrorFragment) {
        // Assigning the current value again still notifies observers, so the onCreate observer
        // requests the exam again; if the value is null, it shows the toast and finishes instead.
        obtainViewModel().let {
            it.userExamId.value = it.userExamId.value
        }
    }

    private val fragmentCreator = ExamResultFragmentCreator()

    override val contentFragment: Fragment get() {
        return fragmentCreator.get()
    }

    /**
     * createValue builds a new ExamResultFragment on each call.
     */
    class ExamResultFragmentCreator : SoftReferenceCache<Fragment> (){
        override fun createValue(): Fragment = createFragment()

        protected fun createFragment(): ExamResultFragment = ExamResultFragment()
    }

    protected fun obtainViewModel(): ExamResultViewModel = ViewModelProviders.of(this).get(ExamResultViewModel::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleText("考试结果")
        obtainViewModel().let { viewModel ->
            viewModel.userExamId.observe(this, object : Observer<Long?> {
                override fun onChanged(id: Long?) {
                    if (id == null) {
                        Toast.makeText(this@ExamResultActivity, "考试id异常，请在考试列表中查看", Toast.LENGTH_SHORT).show()
                        finish()
                        return
                    }
                    obtainViewModel().stateLiveData.value = ExamState.LoadingState
                    // The subscription is bound to this activity's lifecycle. The work runs on the
                    // io scheduler and the result comes back on the main thread, where LiveData
                    // values must be set.
                    Exam.requestExamAnswer(id, true)
                            .compose(AndroidLifecycle.createLifecycleProvider(this@ExamResultActivity).bindToLifecycle<Exam>())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(object : Consumer<Exam> {
                                override fun accept(exam: Exam?) {
                                    obtainViewModel().stateLiveData.value = ExamState.ContentState
                                    obtainViewModel().examLiveData.value = exam
                                }
                            }, object : Consumer<Throwable> {
                                override fun accept(t: Throwable?) {
                                    // A failure only sets the error state; examLiveData keeps its
                                    // previous value.
                                    obtainViewModel().stateLiveData.value = ExamState.ErrorState
                                    t?.printStackTrace()
                                }
                            })
                }
            })
        }
        // A missing extra gives the default -1, and any id of zero or below becomes null (for
        // example -1 → null → toast and finish). The observer registered above receives this value
        // once the activity is started.
        intent.getLongExtra("extra_long_user_exam_id", -1).let { id ->
            obtainViewModel().userExamId.value = if (id <= 0) null else id
        }
    }

}
