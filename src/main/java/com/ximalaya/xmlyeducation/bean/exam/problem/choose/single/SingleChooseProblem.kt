package com.ximalaya.xmlyeducation.bean.exam.problem.choose.single

import com.ximalaya.xmlyeducation.bean.exam.answer.choose.SingleChooseProblemAnswer
import com.ximalaya.xmlyeducation.bean.exam.key.choose.SingleChooseProblemKey
import com.ximalaya.xmlyeducation.bean.exam.problem.Problem

// 单选题
open class SingleChooseProblem(id: Long, name: String = "单选题", question: String, score: Float, answer: SingleChooseProblemAnswer, key: SingleChooseProblemKey? = null) :
        Problem(id, name, question, score, answer, key)
