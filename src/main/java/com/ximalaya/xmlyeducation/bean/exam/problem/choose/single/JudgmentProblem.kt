package com.ximalaya.xmlyeducation.bean.exam.problem.choose.single

import com.ximalaya.xmlyeducation.bean.exam.answer.choose.JudgmentProblemAnswer
import com.ximalaya.xmlyeducation.bean.exam.key.choose.JudgmentProblemKey

// 判断题: a single choice between true and false
class JudgmentProblem(id: Long, name: String = "判断题", question: String, score: Float, answer: JudgmentProblemAnswer, key: JudgmentProblemKey? = null) :
        SingleChooseProblem(id, name, question, score, answer, key)
