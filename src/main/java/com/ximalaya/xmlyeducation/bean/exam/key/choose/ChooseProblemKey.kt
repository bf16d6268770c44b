/*
 * Holds a choice answer's judgment with correct and chosen options as arrays, either possibly
 * null; single-choice subclasses wrap one item in each.
 */
package com.ximalaya.xmlyeducation.bean.exam.key.choose

import com.ximalaya.xmlyeducation.bean.exam.answer.choose.ChooseProblemAnswer
import com.ximalaya.xmlyeducation.bean.exam.key.Key

open class ChooseProblemKey(questionId: Long, isCorrect: Boolean, val rightAnswerItems: Array<ChooseProblemAnswer.ChooseItem>?, val userAnswerItems: Array<ChooseProblemAnswer.ChooseItem>?, analysis: String? = null) : Key(questionId, isCorrect, analysis)
