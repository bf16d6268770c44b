package com.ximalaya.xmlyeducation.bean.exam.problem.choose

import com.ximalaya.xmlyeducation.bean.exam.answer.choose.MultiChooseProblemAnswer
import com.ximalaya.xmlyeducation.bean.exam.key.choose.MultiChooseProblemKey
import com.ximalaya.xmlyeducation.bean.exam.problem.Problem

// 多选题
class MultiChooseProblem(id: Long, name: String = "多选题", question: String, score: Float, answer: MultiChooseProblemAnswer, key: MultiChooseProblemKey? = null) :
        Problem(id, name, question, score, answer, key)
