/*
 * Defines the base type for answers, a base type for their option items, and a factory that picks
 * the concrete answer class from the problem's class. Single-choice and multi-choice problems need
 * an option array whose runtime type is an array of ChooseProblemAnswer.ChooseItem. Judgment
 * problems get a fixed two-option answer and ignore the array. Any other problem class, or a
 * missing or mistyped array for a choice problem, yields null.
 */
package com.ximalaya.xmlyeducation.bean.exam.answer

import com.ximalaya.xmlyeducation.bean.exam.answer.choose.ChooseProblemAnswer
import com.ximalaya.xmlyeducation.bean.exam.answer.choose.JudgmentProblemAnswer
import com.ximalaya.xmlyeducation.bean.exam.answer.choose.MultiChooseProblemAnswer
import com.ximalaya.xmlyeducation.bean.exam.answer.choose.SingleChooseProblemAnswer
import com.ximalaya.xmlyeducation.bean.exam.problem.Problem
import com.ximalaya.xmlyeducation.bean.exam.problem.choose.MultiChooseProblem
import com.ximalaya.xmlyeducation.bean.exam.problem.choose.single.JudgmentProblem
import com.ximalaya.xmlyeducation.bean.exam.problem.choose.single.SingleChooseProblem
import kotlin.reflect.KClass

/**
 * 答案的基类。
 *
 * 任何问题的具体答案都必须继承该类。
 */
abstract class Answer {

    /**
     * 选项列表中单个选项的基类。
     */
    abstract class Item(
        /**
         * 选项的名称。
         * @remark 这是提供给代码内使用的非会话文本。若未指定则为`null`。
         */
        val name: String?,

        /**
         * 选项的显示名称。
         * @remark 这是会直接显示给用户的文本。
         */
        val displayName: String?,

        /**
         * 选项的描述。
         * @remark 这是会直接显示给用户的文本。
         */
        val description: String?
    )

    /**
     * 答案的构造工厂类。
     *
     * 此工厂类用于创建不同类型问题的答案实例。
     */
    class Factory {

        /**
         * 生成指定类型的问题的答案实例。
         * @remark 对于选择题，需要额外提供此问题的全部选项组成的数组。对于其余类型的问题，此参数无效。
         * @param problemClass 此答案对应的问题的类类型。
         * @param answerItemList 此答案的选项列表。
         * @return 创建的答案实例。
         */
        fun generateAnswer(
            problemClass: KClass<Problem>,
            answerItemList: Array<Answer.Item>? = null
        ): Answer? {
            // Stays null unless a branch below assigns it, so a class that matches no branch
            // returns null.
            var answer: Answer? = null

            // The test is exact class equality, so a subclass of a listed problem class does not
            // match that branch.
            if (problemClass == SingleChooseProblem::class) {
                // as? checks only the array's runtime type: an array created as Array<Answer.Item>
                // fails the cast and gives null, even when every element is a ChooseItem.
                @Suppress("UNCHECKED_CAST")
                val chooseProblemAnswerItems = answerItemList as? Array<ChooseProblemAnswer.ChooseItem>
                chooseProblemAnswerItems?.let {
                    answer = SingleChooseProblemAnswer(it)
                }

            } else if (problemClass == MultiChooseProblem::class) {
                @Suppress("UNCHECKED_CAST")
                val chooseProblemAnswerItems = answerItemList as? Array<ChooseProblemAnswer.ChooseItem>
                chooseProblemAnswerItems?.let {
                    answer = MultiChooseProblemAnswer(it)
                }

            } else if (problemClass == JudgmentProblem::class) {
                // The judgment answer builds its own options, so answerItemList is not read here.
                answer = JudgmentProblemAnswer()
            }

            return answer
        }
    }


}
