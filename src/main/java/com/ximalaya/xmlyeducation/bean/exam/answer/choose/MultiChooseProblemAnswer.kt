/*
 * Records any number of selected options in a set, so selecting an option twice keeps one copy and
 * cancelling an unselected option does nothing.
 */
package com.ximalaya.xmlyeducation.bean.exam.answer.choose

/**
 * 多选题答案的类。
 */
class MultiChooseProblemAnswer(allItems: Array<ChooseItem>) : ChooseProblemAnswer(allItems) {

    /**
     * 已选中的所有选项。
     */
    val mSelectedItems: MutableSet<ChooseItem> = mutableSetOf()

    override fun contains(item: ChooseItem): Boolean {
        return item in mSelectedItems
    }

    override fun cancelItem(item: ChooseItem) {
        mSelectedItems.remove(item)
    }

    override fun selectItem(item: ChooseItem) {
        mSelectedItems.add(item)
    }

    /**
     * Returns a new list; mutableSetOf keeps insertion order, so items come back in the order in
     * which they were first selected.
     */
    override fun getSelectedItems(): List<ChooseItem> {
        return mSelectedItems.toList()
    }

}
