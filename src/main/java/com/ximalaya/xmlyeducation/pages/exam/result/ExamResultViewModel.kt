/*
 * Adds userExamId, whose changes make ExamResultActivity load the exam answer.
 */
package com.ximalaya.xmlyeducation.pages.exam.result

import android.arch.lifecycle.MutableLiveData
import com.ximalaya.xmlyeducation.pages.exam.BaseExamDetailViewModel

/**
 * @Description: 考试结果页面的viewmodel
 */
class ExamResultViewModel : BaseExamDetailViewModel() {

    val userExamId : MutableLiveData<Long?> = MutableLiveData()

}
