/*
 * Decides which choice items of a problem show as checked: an item is checked when either of two
 * overridable hooks says so, and both hooks default to false. Click handling is stored in the
 * inherited onAnswerClick through setItemBinder.
 */
package com.ximalaya.xmlyeducation.pages.exam.problem

import android.support.v7.widget.RecyclerView
import com.ximalaya.xmlyeducation.bean.exam.answer.Answer
import com.ximalaya.xmlyeducation.bean.exam.answer.choose.ChooseProblemAnswer
import com.ximalaya.xmlyeducation.bean.exam.problem.Problem

/**
 * 考试答题页的选项列表。选项是否勾选由子类决定：作答中看当前所选，查看答案时看用户交过的答案。
 */
abstract class AnswerAdapter : ProblemAdapter() {

    fun getCurrentProblem(): Problem? = problem

    /**
     * 点选项时交给页面处理。
     */
    fun setItemBinder(binder: (RecyclerView.ViewHolder, Answer.Item, Int) -> Unit) {
        // Each call replaces the earlier binder, so only the last one set gets the clicks.
        onAnswerClick = binder
    }

    open fun isItemSelected(currentItem: ChooseProblemAnswer.ChooseItem, problem: Problem): Boolean = false

    open fun isUserSelected(currentItem: ChooseProblemAnswer.ChooseItem, problem: Problem): Boolean = false

    override fun isItemChecked(item: ChooseProblemAnswer.ChooseItem, problem: Problem): Boolean {
        // With neither hook overridden, no item shows as checked.
        return isItemSelected(item, problem) || isUserSelected(item, problem)
    }
}
