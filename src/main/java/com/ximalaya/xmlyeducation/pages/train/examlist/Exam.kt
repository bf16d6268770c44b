/*
 * Data class for one exam entry in the exam list, with fields as described in its own comments.
 * Every field is nullable, so any value the source leaves out stays null. The exam list screen
 * reads only type-independent fields such as examId and userExamId to route a tap. Its begin and
 * end times are second-based timestamps, not milliseconds.
 */
package com.ximalaya.xmlyeducation.pages.train.examlist

import com.ximalaya.xmlyeducation.bean.exam.RelTrain

data class Exam(
        /**
         * 试卷类型 1线上练,2线上考,3线下考
         */
        val type:Int?,
        /**
         * 考试ID
         */
        val examId:Long?,
        /**
         *用户考试ID
         */
        val userExamId:Long?,
        /**
         * 标题
         */
        val title:String?,
        /**
         * 题目数当type=1，2时存在数据
         */
        val topicCount:Int?,
        /**
         * 考试开始时间，秒级时间戳
         */
        val beginTime:Long?,
        /**
         * 考试结束时间，秒级时间戳
         */
        val endTime:Long?,
        /**
         * 试卷总分
         */
        val totalScore:Int?,
        /**
         * 限制作答时间
         */
        val totalTime:Int?,
        /**
         * 及格分
         */
        val passScore:Int?,

        /**
         * 用户考试结果 -1 无考试结果 0不及格；1及格
         */
        val userExamResult:Int?,

        /**
         * 分享目标页类型 0-首次参与考试成功时； 1-查看考试结果时
         */
        val whereToShow:Int?,
        /**
         * 关联培训详情
         */
        val relTrain:RelTrain?,
        /**
         * 分享文案提示
         */
        val tip:String?
) {
    companion object {
    }
}
