/*
 * Holds one exam record with nullable fields and converts it into the page-level Exam model that
 * the exam list shows.
 */
package com.ximalaya.xmlyeducation.bean.exam

import com.ximalaya.xmlyeducation.pages.train.examlist.Exam

class ExamBean(
    var examId: Long?,
    var examName: String?,
    var questionCount: Int?,
    var examScore: Int?,
    var examPassScore: Int?,
    var examOpenTime: Long?,
    var examTimeLimit: Int?,
    var examCloseTime: Long?,
    var examStatus: Int?,
    var examOpenRemainingTime: Int?,
    var userExamId: Long?,
    var userExamResult:Int?,
    var relTrain: RelTrain?,
    var tip:String
){
    /**
     * Exam gets the caller's type and openRemainingTime; this bean's own examOpenRemainingTime and
     * examStatus are not passed on.
     */
    fun toExam(type:Int?,openRemainingTime:Int?):Exam{
        return Exam(type,examId,userExamId,examName,questionCount,examOpenTime,examCloseTime,examScore,examTimeLimit,
        examPassScore,userExamResult,openRemainingTime,relTrain,tip)
    }

}
