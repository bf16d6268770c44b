/*
 * Gives judgment problems a single-choice answer with two fixed singleton options, true listed
 * first and false second, and each option carries its Boolean in raw.
 */
package com.ximalaya.xmlyeducation.bean.exam.answer.choose

/**
 * 判断题问题的答案类。
 *
 * 判断题（别名“是非题”）的候选答案类别是“**是**”和“**否**”。
 */
class JudgmentProblemAnswer : SingleChooseProblemAnswer(
    allItems = arrayOf(JudgmentItem.TrueItem, JudgmentItem.FalseItem)
) {

    /**
     * 判断题答案的选项类。
     * @param raw 此判断题的原始判断值。
     */
    sealed class JudgmentItem(
        name: String,
        displayName: String,
        description: String,

        /**
         * 此判断题的原始判断值。
         */
        val raw: Boolean
    ) : ChooseItem(name = name, displayName = displayName, description = description) {

        /**
         * Each item is an object, so it is one shared instance, and the equality checks in the
         * parent classes match it from any answer.
         */
        object TrueItem : JudgmentItem(name = "T", displayName = "A", description = "正确", raw = true)

        object FalseItem : JudgmentItem(name = "F", displayName = "B", description = "错误", raw = false)
    }
}
