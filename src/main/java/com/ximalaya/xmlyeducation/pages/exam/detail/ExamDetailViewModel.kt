/*
 * Adds an exam id holder and a nullable load-status stream to the shared exam-detail ViewModel.
 */
package com.ximalaya.xmlyeducation.pages.exam.detail

import android.arch.lifecycle.MutableLiveData
import com.ximalaya.xmlyeducation.pages.exam.BaseExamDetailViewModel

class ExamDetailViewModel : BaseExamDetailViewModel() {

    val examIdLiveData = MutableLiveData<Long>()

    val statusLiveData = MutableLiveData<String?>()
}
