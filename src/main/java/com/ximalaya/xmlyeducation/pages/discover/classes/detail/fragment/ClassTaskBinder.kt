/*
 * Binds class task rows, each a task bean with a numeric type, into one shared row layout that
 * switches between a course panel and an exam-info panel. onBindViewHolder uses the type to pick
 * the panel and fill in the text, counts and tag style. It forwards row taps to the optional
 * clickListener lambda, which the owning fragment sets to open a detail screen.
 */
package com.ximalaya.xmlyeducation.pages.discover.classes.detail.fragment

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ximalaya.xmlyeducation.R
import com.ximalaya.xmlyeducation.bean.classes.task.ClassTaskTypeBean
import com.ximalaya.xmlyeducation.pages.common.adapter.BaseClickAdapter
import com.ximalaya.xmlyeducation.widgets.ExamInfoView
import com.ximalaya.xmlyeducation.widgets.TaskTagView

class ClassTaskBinder(activity: Activity):BaseClickAdapter<ClassTaskTypeBean, ClassTaskBinder.TaskViewHolder>(){
    private var activity:Activity
    init {
        this.activity = activity
    }
    /**
     * When this is null, row taps do nothing; the lambda gets the whole bean so the caller can
     * branch on its type.
     */
    var clickListener:((ClassTaskTypeBean)->Unit)? = null
    /**
     * Every view lookup is nullable, so a layout missing one of these ids just skips that part of
     * the binding.
     */
    class TaskViewHolder(itemview: View): RecyclerView.ViewHolder(itemview){
        private val rootView = itemview
        val titleView: TextView? = rootView.findViewById<TextView>(R.id.tvTitle)
        val subTitleView: TextView? = rootView.findViewById<TextView>(R.id.tvSubTitle)
        val courseView: TextView? = rootView.findViewById<TextView>(R.id.tvCourse)
        val examInfoView: ExamInfoView? = rootView.findViewById<ExamInfoView>(R.id.examInfoView)

        private val courseLayout: LinearLayout? = rootView.findViewById(R.id.llCourse)
        val examTagView: ImageView? = rootView.findViewById<ImageView>(R.id.ivExamTag)
        val taskTagView: TaskTagView? = rootView.findViewById<TaskTagView>(R.id.taskTag)

        public fun showCourseMode(){
            // INVISIBLE rather than GONE keeps the hidden panel's space in the layout.
            examInfoView?.setVisibility(View.INVISIBLE)
            courseLayout?.setVisibility(View.VISIBLE)
        }

        public fun showExamMode(){
            examInfoView?.setVisibility(View.VISIBLE)
            courseLayout?.setVisibility(View.INVISIBLE)
        }

    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): TaskViewHolder {
        val itemview = inflater.inflate(R.layout.item_class_task, parent, false)
        return TaskViewHolder(itemview)
    }

    override fun onBindViewHolder(holder: TaskViewHolder, item: ClassTaskTypeBean) {
        super.onBindViewHolder(holder,item)


        // A new listener is set on each bind so a recycled row captures its current item, not the
        // one it showed before.
        holder.itemView.setOnClickListener {
            clickListener?.run {
                invoke(item)
            }
        }
        val taskBean = item.item
        // type 8 is a training task, type 9 an exam task
        when(item.type){
            8->{
                holder.showCourseMode()
                holder.titleView?.setText(taskBean.title)
                holder.subTitleView?.setText(taskBean.intro)
                // Null counts are treated as zero: courseCount 3, bookCount null and examCount 2
                // give 5 items.
                val sum = (taskBean.courseCount ?: 0) + (taskBean.bookCount ?: 0) + (taskBean.examCount ?: 0)
                holder.courseView?.setText("${sum}个内容 |  ${taskBean.tip}")
                holder.taskTagView?.showTrainStyle(activity)

                // The exam tag is shown only when the training contains at least one exam; setting
                // GONE also clears it on recycled rows.
                if((taskBean.examCount ?: 0) > 0){
                    holder.examTagView?.visibility = View.VISIBLE
                }else{
                    holder.examTagView?.visibility = View.GONE
                }
            }

            9->{
                holder.showExamMode()
                holder.titleView?.setText(taskBean.examName)
                holder.subTitleView?.setText("${taskBean.questionCount}个试题 | ${taskBean.tip}")
                // A missing time limit or score falls back to 0 before it reaches the exam info
                // view.
                holder.examInfoView?.setDuration(taskBean.examTimeLimit ?:0)
                holder.examInfoView?.setTotalScore(taskBean.examScore ?:0)
                holder.examInfoView?.setPassScore(taskBean.examPassScore?:0)
                holder.taskTagView?.showExamStyle(activity)
            }
        }
    }
}
