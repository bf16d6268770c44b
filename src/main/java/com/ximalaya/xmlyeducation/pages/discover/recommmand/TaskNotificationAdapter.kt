/*
 * Shows new-task notifications in a RecyclerView, where each row is a TaskNotificationView with
 * 16dp side margins and a 40dp height. Binding copies an item's task count onto its row. Tapping
 * the row passes the row's current task number to the adapter's listener, if one is set.
 */
package com.ximalaya.xmlyeducation.pages.discover.recommmand

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.ximalaya.xmlyeducation.bean.module.NewTaskNotificationBean
import com.ximalaya.xmlyeducation.pages.common.adapter.BaseClickAdapter
import com.ximalaya.xmlyeducation.utils.DpUtils
import com.ximalaya.xmlyeducation.views.TaskNotificationView

/**
 * 新任务通知
 */
class TaskNotificationAdapter : BaseClickAdapter<Any, RecyclerView.ViewHolder>() {
    var listener: TaskCountListener? = null
    /**
     * Count of the most recently bound item, overwritten on each bind.
     */
    private var taskCount: Int = 0

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, bindData: Any) {
        // Every item must be a NewTaskNotificationBean; any other type fails the cast.
        bindTaskNotification(viewHolder as TaskViewHolder, bindData as NewTaskNotificationBean)
    }

    override fun onCreateViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        return createTaskViewHolder(layoutInflater, parent)
    }

    protected fun createTaskViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup): TaskViewHolder {
        val context = layoutInflater.context
        return TaskViewHolder(context)
    }

    /**
     * 给新任务通知视图绑定数据
     */
    protected fun bindTaskNotification(holder: TaskViewHolder, data: NewTaskNotificationBean) {
        super.onBindViewHolder(holder, data)

        taskCount = data.taskCount
        val taskView = holder.getTaskView()
        taskView?.taskNumber = data.taskCount
    }

    /**
     * The item view is always built as a TaskNotificationView, so getTaskView finds it in init.
     */
    inner class TaskViewHolder// invoke RecyclerView.ViewHolder(View itemView)
    (context: Context) : RecyclerView.ViewHolder(TaskNotificationView(context)) {

        init {
            val taskView = getTaskView()
            if (taskView != null) {
                // Sizes come from DpUtils as floats and are truncated toward zero by toInt.
                val sideMargin = DpUtils.dpToPxFloat(context, 16).toInt()
                val height = DpUtils.dpToPxFloat(context, 40).toInt()
                val leftAndRightMargins = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        height)
                leftAndRightMargins.marginStart = sideMargin
                leftAndRightMargins.marginEnd = sideMargin
                leftAndRightMargins.height = height
                taskView.layoutParams = leftAndRightMargins

                // 设置点击事件
                taskView.setOnClickListener(TaskViewClickListener(taskView, context))
            }
        }

        // Returns null if the item view is not a TaskNotificationView.
        fun getTaskView(): TaskNotificationView? {
            val itemView = itemView
            if (itemView is TaskNotificationView) {
                return itemView
            }

            return null
        }

        internal inner class TaskViewClickListener(private val taskNotificationView: TaskNotificationView, private val context: Context) : View.OnClickListener {
            override fun onClick(view: View) {
                // Reads the number at click time, so it reports whatever the last bind set on this
                // row. Nothing happens without a listener.
                listener?.onTaskCountChanged(taskNotificationView.taskNumber)
            }
        }
    }

    /**
     * Despite the method's name, it is called only on a tap, not when a count changes.
     */
    interface TaskCountListener {
        /**
         * 点击任务通知时调用
         */
        fun onTaskCountChanged(number: Int)
    }
}
