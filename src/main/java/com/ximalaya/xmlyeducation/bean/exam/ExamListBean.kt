/*
 * Holds a total count and a list of exam beans, and maps them into ExamPageData for one page.
 */
package com.ximalaya.xmlyeducation.bean.exam

import com.ximalaya.xmlyeducation.pages.train.examlist.Exam
import com.ximalaya.xmlyeducation.pages.train.examlist.ExamPageData

class ExamListBean (
    var totalCount: Int?,
    var dataList: List<ExamBean>?
){
    fun toExamList(type:Int,openRemainingTime:Int): ExamPageData {
        val list = ArrayList<Exam>()
        // A null dataList gives an empty list, while totalCount is still passed through unchanged.
        dataList?.forEach{
            list.add(it.toExam(type,openRemainingTime))
        }
        return ExamPageData(totalCount,list)
    }

}
