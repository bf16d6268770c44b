package com.ximalaya.xmlyeducation.bean.exam.key.choose

import com.ximalaya.xmlyeducation.bean.exam.answer.choose.ChooseProblemAnswer

//多选题的判断结果
class MultiChooseProblemKey(questionId: Long, isCorrect: Boolean, rightAnswerItems: Array<ChooseProblemAnswer.ChooseItem>?, userAnswerItems: Array<ChooseProblemAnswer.ChooseItem>?, analysis: String? = null) : ChooseProblemKey(questionId, isCorrect,
        rightAnswerItems,
        userAnswerItems,
        analysis)
