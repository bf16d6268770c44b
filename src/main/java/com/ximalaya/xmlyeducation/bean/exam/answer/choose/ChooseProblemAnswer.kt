package com.ximalaya.xmlyeducation.bean.exam.answer.choose

import com.ximalaya.xmlyeducation.bean.exam.answer.Answer

/**
 * 选择题问题答案的基类。
 *
 * 任何选择题问题的答案都必须继承此类。
 */
abstract class ChooseProblemAnswer(

    /**
     * 此答案关联的问题的全部选项组成的数组。
     */
    val allItems: Array<ChooseItem>

) : Answer() {

    /**
     * 选择题问题答案的选项基类。
     *
     * 选择题中的候选选项（一般称之为“选项”）是指每个选择题问题都会提供出来的，
     * 用于供用户选择的若干个可选答案。
     */
    open class ChooseItem(
        name: String?,
        displayName: String?,
        description: String?

    ) : Answer.Item(name, displayName, description)


    /**
     * 选中指定索引的选项。
     * @param pos 索引值。此值必须为非负数，且数值上小于全部选项的个数。若*未*满足此条件，则抛出[IndexOutOfBoundsException]。
     */
    fun selectItem(pos: Int) {
        /**
         * The index is looked up in allItems, and the subclass then decides whether selecting
         * replaces or adds to the selection.
         */
        selectItem(allItems[pos])
    }


    /**
     * 取消选中指定索引的选项。
     * @param pos 索引值。参见[selectItem]。
     */
    fun cancelItem(pos: Int) {
        // An out-of-range pos throws from the array access before the subclass is reached.
        cancelItem(allItems[pos])
    }


    /**
     * 检查指定索引的选项是否被选中。
     * @param pos 索引值。参见[selectItem]。
     */
    operator fun contains(pos: Int): Boolean {
        // The operator form allows writing pos in answer. An Int argument resolves here and a
        // ChooseItem resolves to the abstract overload.
        return contains(allItems[pos])
    }

    /**
     * 判断指定选项是否被选中。
     * @param item 选项。
     * @return 当前要判断的选项已被选中时返回`true`，否则返回`false`。
     */
    abstract operator fun contains(item: ChooseItem): Boolean


    /**
     * 取消选中指定选项。
     * @param item 选项。
     */
    abstract fun cancelItem(item: ChooseItem)

    /**
     * 选中指定选项。
     * @param item 选项。
     */
    abstract fun selectItem(item: ChooseItem)

    /**
     * 获取所有被选中的选项。
     */
    abstract fun getSelectedItems(): List<ChooseItem>
}
