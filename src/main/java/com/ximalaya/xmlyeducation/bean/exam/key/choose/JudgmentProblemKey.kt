package com.ximalaya.xmlyeducation.bean.exam.key.choose

import com.ximalaya.xmlyeducation.bean.exam.answer.choose.JudgmentProblemAnswer

//用户提交的答案的客观判断
class JudgmentProblemKey(questionId: Long, isCorrect: Boolean, rightAnswerItem: JudgmentProblemAnswer.JudgmentItem?, userAnswerItem: JudgmentProblemAnswer.JudgmentItem?, analysis: String? = null) : SingleChooseProblemKey(questionId,
        isCorrect,
        rightAnswerItem,
        userAnswerItem,
        analysis)
