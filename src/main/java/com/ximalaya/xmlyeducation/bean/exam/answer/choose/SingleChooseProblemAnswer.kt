/*
 * Keeps at most one selected option; selecting an option replaces any earlier choice.
 */
package com.ximalaya.xmlyeducation.bean.exam.answer.choose

/**
 * 单选题答案的类。
 */
open class SingleChooseProblemAnswer(allItems: Array<ChooseItem>) : ChooseProblemAnswer(allItems) {

    /**
     * 对于单选题的答案，此属性代表用户已选中的选项。
     * 未选中任何选项时，该属性值为`null`。
     */
    var selectedItem: ChooseItem? = null

    override fun contains(item: ChooseItem): Boolean {
        return selectedItem == item
    }

    /**
     * The item argument is ignored: cancelling any option, even one that is not selected, clears
     * the current selection.
     */
    override fun cancelItem(item: ChooseItem) {
        selectedItem = null
    }

    override fun selectItem(item: ChooseItem) {
        selectedItem = item
    }

    override fun getSelectedItems(): List<ChooseItem> {
        return selectedItem?.let { listOf(it) } ?: emptyList()
    }

}
