package com.ximalaya.xmlyeducation.bean.exam.key.choose

import com.ximalaya.xmlyeducation.bean.exam.answer.choose.ChooseProblemAnswer

//单选题的判断结果
open class SingleChooseProblemKey(questionId: Long, isCorrect: Boolean, rightAnswerItem: ChooseProblemAnswer.ChooseItem?, userAnswerItem: ChooseProblemAnswer.ChooseItem?, analysis: String? = null) : ChooseProblemKey(questionId, isCorrect,
        if (rightAnswerItem != null) arrayOf(rightAnswerItem) else null,
        if (userAnswerItem != null) arrayOf(userAnswerItem) else null,
        analysis)
