/*
 * Task tab that registers a ClassTaskBinder on the shared adapter and, on tap, opens the training
 * or exam detail activity with the task's id. Like the recommendation tab, it becomes the
 * presenter's taskView before calling loadTasks. Each callback, including refresh results and
 * onTaskDataChanged, shows the presenter's full task list again with a footer chosen by
 * isAllTaskCompleted.
 */
package com.ximalaya.xmlyeducation.pages.discover.classes.detail.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ximalaya.xmlyeducation.R
import com.ximalaya.xmlyeducation.bean.classes.task.ClassTaskTypeBean
import com.ximalaya.xmlyeducation.bean.train.TrainDataBean
import com.ximalaya.xmlyeducation.pages.discover.classes.detail.ClassDetailContract
import com.ximalaya.xmlyeducation.pages.exam.detail.ExamDetailActivity
import com.ximalaya.xmlyeducation.pages.train.detail.TrainDetailActivity

class ClassTaskListFragment :BaseClassDetailListFragment(),ClassDetailContract.TaskView{

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var root = super.onCreateView(inflater, container, savedInstanceState)
        var classTaskBinder = ClassTaskBinder(activity as Activity)
        // type 8 opens the training detail, type 9 the exam detail
        classTaskBinder.clickListener = { taskBean ->
            when(taskBean.type){
                8-> {
                    val intent = Intent(activity, TrainDetailActivity::class.java)
                    // Each branch passes only the id field that matches its type; any other type
                    // opens nothing.
                    intent.putExtra("trainId", taskBean.item.trainId)
                    startActivity(intent)
                }
                9->{
                    val intent = Intent(context, ExamDetailActivity::class.java)
                    intent.putExtra("extra_long_exam_id",taskBean.item.examId)
                    startActivity(intent)
                }
            }
        }
        mAdapter.register(ClassTaskTypeBean::class.java,classTaskBinder)
        return root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        getPresenter()?.run {
            // This must be set before loadTasks so the presenter's completion callback reaches
            // this fragment.
            taskView = this@ClassTaskListFragment
        }
        getPresenter()?.run {
            loadTasks()
        }
    }

    /**
     * A refresh reloads from scratch, and onTaskLoaded then replaces all items instead of
     * appending.
     */
    override fun onRefresh() {
        getPresenter()?.run {
            loadTasks()
        }
    }

    override fun onTaskLoaded() {
        var list: List<ClassTaskTypeBean>? = getPresenter()?.run { getTaskList() }

        if(list!=null &&list.isNotEmpty()){
            mAdapter.setItems(list!!)
            // Same footer rule as the recommendation tab: 1021 only when isAllTaskCompleted
            // returns true, and 1010 otherwise.
            if(getPresenter()?.isAllTaskCompleted() == true){
                mRecycleView.addLoadMoreItem(1021)
            }else{
                mRecycleView.addLoadMoreItem(1010)
            }
            mAdapter.notifyDataSetChanged()
        }else{
            // A null or empty list shows the empty-task layout instead of the list.
            showStatus(R.layout.fragment_none_class_task,null)
        }
    }

    /**
     * The bean argument is not read; the list is rebuilt from the presenter's current tasks.
     */
    override fun onTaskDataChanged(bean: TrainDataBean?) {
        onTaskLoaded()
    }
}
