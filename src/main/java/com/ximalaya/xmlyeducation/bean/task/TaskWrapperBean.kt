/*
 * Carries the fields for both a study train and an exam. toTrainOrExam uses the mutable type field
 * to pick which shape to build: type 8 copies the train fields into a StudyTrainBean, type 9
 * copies the exam fields into an Exam, and any other value gives an empty marker. Fields of the
 * shape that is not chosen are ignored.
 */
package com.ximalaya.xmlyeducation.bean.task

import com.ximalaya.xmlyeducation.bean.train.studytrain.StudyTrainBean
import com.ximalaya.xmlyeducation.bean.train.studytrain.StudyTrainContentBean
import com.ximalaya.xmlyeducation.pages.train.examlist.Exam
import com.ximalaya.xmlyeducation.pages.train.study.StudyTrainEmptyMarker

/**
 * 任务数据
 */
class TaskWrapperBean(
    var trainId: Long?,
    var title: String?,
    var intro: String?,
    var courseCount: Int?,
    var bookCount: Int?,
    var examCount: Int?,
    var beginTime: Long?,
    var endTime: Long?,
    var progress: Int?,
    var userBeginTime: Long?,
    var userCompletionTime: Long?,
    var contents: List<StudyTrainContentBean?>?,
    var tip: String?,
    var examId: Long?,
    var examName: String?,
    var examScore: Int?,
    var examPassScore: Int?,
    var examTimeLimit: Int?,
    var examOpenTime: Long?,
    var examCloseTime: Long?,
    var questionCount: Int?,
    var maxResitTimes: Int?,
    var questionTypeDesc: String,
) {
    /**
     * Not a constructor parameter, so it stays null, and toTrainOrExam returns the empty marker,
     * until a caller sets it.
     */
    var type: Int? = null

    /**
     * 转为[StudyTrainBean]、[Exam]或[StudyTrainEmptyMarker]
     */
    fun toTrainOrExam(): Any {
        // For example, type 8 returns a train built from trainId, title and the other train
        // fields, while type 9 returns an exam with examName as its title and questionCount as its
        // topic count.
        return if ((type == 8)) {
            studyTrainBean()
        } else if (type == 9) {
            // Shown as a train card (whereToShow 1); type, user exam and train are passed as null
            // regardless of this bean's fields.
            Exam(
                type = null,
                examId = examId,
                userExamId = null,
                title = examName,
                topicCount = questionCount,
                beginTime = examOpenTime,
                endTime = examCloseTime,
                totalScore = examScore,
                totalTime = examTimeLimit,
                passScore = examPassScore,
                userExamResult = null,
                whereToShow = 1,
                relTrain = null,
                tip = tip
            )
        } else {
            // Reached for null or any type other than 8 or 9, so unknown task kinds still produce
            // an object rather than being dropped.
            StudyTrainEmptyMarker()
        }
    }

    /**
     * Passes the thirteen train fields positionally, so their order must match StudyTrainBean's
     * constructor.
     */
    private fun studyTrainBean(): StudyTrainBean {
        return StudyTrainBean(
            trainId,
            title,
            intro,
            courseCount,
            bookCount,
            examCount,
            beginTime,
            endTime,
            progress,
            userBeginTime,
            userCompletionTime,
            contents,
            tip
        )
    }
}
