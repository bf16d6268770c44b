/*
 * Binds one study-train card per StudyTrainBean: a title, a content count with tip, an exam tag,
 * and either one large content view or up to three small slots, chosen by how many contents the
 * bean has. The holder looks up its views once, and each bind resets their visibility through
 * showOneContent or hideAllContents before filling them, because holders are reused across rows.
 * Glide loads covers only when an activity was given. Every content view gets a listener that
 * passes the tapped content bean to clickListener, which the host sets.
 */
package com.ximalaya.xmlyeducation.pages.train.study

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.ximalaya.xmlyeducation.R
import com.ximalaya.xmlyeducation.bean.train.studytrain.StudyTrainBean
import com.ximalaya.xmlyeducation.pages.common.adapter.BaseClickAdapter
import com.ximalaya.xmlyeducation.widgets.StudyTrainItemView
import com.ximalaya.xmlyeducation.widgets.StudyTrainOneContentView
import com.ximalaya.xmlyeducation.widgets.TaskTagView

class StudyTrainAdapter(private val activity: Activity?) : BaseClickAdapter<StudyTrainBean, StudyTrainAdapter.StudyTrainViewHolder>() {

    /**
     * Set by the host screen; ContentClickListener and PairClickListener read it when tapped.
     */
    var clickListener: TrainItemClickListener? = null

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): StudyTrainViewHolder {
        return StudyTrainViewHolder(inflater.inflate(R.layout.item_study_train, parent, false))
    }

    override fun onBindViewHolder(holder: StudyTrainViewHolder, item: StudyTrainBean) {
        super.onBindViewHolder(holder, item)
        holder.titleView?.text = item.title
        // Null counts count as zero, e.g. courses 2, books null, exams 1 gives 3, shown as "3个内容 |
        // " followed by the tip.
        val taskCount: Int = (item.courseCount ?: 0) + (item.bookCount ?: 0) + (item.examCount ?: 0)
        holder.countView?.text = "${taskCount}个内容 | ${item.tip}"

        // A null or zero exam count hides the tag with GONE, which frees its space.
        if (item.examCount != null && item.examCount!! > 0) {
            holder.examTagView?.visibility = View.VISIBLE
        } else {
            holder.examTagView?.visibility = View.GONE
        }

        // contents
        when (item.contents?.size) {
            // A null contents list has a null size, matches neither 1 nor 0, and falls to the else
            // branch, where every slot is hidden and nothing is filled.
            1 -> {
                holder.showOneContent()
                val bean = item.contents?.get(0)
                var cover: String? = null
                if (bean != null) {
                    when (bean.type) {
                        // Types 1 and 2 share the course layout with progress; type 9 uses the
                        // exam layout; any other type only gets the unsupported title, and with
                        // cover left null the fallback icon is loaded.
                        1, 2 -> {
                            cover = bean.item?.smallCover
                            holder.oneContentView?.setCourseMode(true)
                            holder.oneContentView?.setTitle(bean.item?.title)
                            holder.oneContentView?.setSubTitle(bean.item?.subTitle)
                            // With a courseId the line reads "lecturer | intro", otherwise
                            // "lecturer 领读".
                            if (bean.item?.courseId != null) {
                                holder.oneContentView?.setLecture("${bean.item?.lecturer} | ${bean.item?.lecturerIntro}")
                            } else {
                                holder.oneContentView?.setLecture("${bean.item?.lecturer} 领读")
                            }
                            // A missing progress shows as 0 here, while the multi-slot path below
                            // defaults to 50.
                            holder.oneContentView?.setProgress(bean.item?.progress?.toInt() ?: 0)
                        }

                        9 -> {
                            cover = bean.item?.smallCover
                            holder.oneContentView?.setCourseMode(false)
                            holder.oneContentView?.setTitle(bean.item?.examName)
                            holder.oneContentView?.setSubTitle("")
                            holder.oneContentView?.setLecture("")
                        }
                        else -> {
                            //can't support
                            holder.oneContentView?.setTitle("当前版本不支持该任务类型l")
                        }
                    }

                    // With no activity nothing is loaded into the cover, and the click listener is
                    // still attached below.
                    activity?.let { ac ->
                        holder.coverView?.let {
                            var builder = Glide.with(ac)
                            (if (cover != null) {
                                builder.load(cover)
                            } else {
                                builder.load(R.drawable.icon_unsupport_task_study)
                            })
                                    .into(it)
                        }
                    }
                    holder.oneContentView?.setOnClickListener(ContentClickListener(bean, this, holder))
                }

            }
            // An empty list hides the large view and all three slots.
            0 -> {
                holder.hideAllContents()
            }
            else -> {
                // Hiding first means slots not reached by a content stay INVISIBLE rather than
                // showing data from the row this holder showed before.
                holder.hideAllContents()
                item.contents?.let { contents ->
                    contents.filterNotNull().map {
                        // The index comes from the unfiltered list, so for [a, null, b] b goes to
                        // the third slot; positions from 3 on get no view and every call on it is
                        // skipped.
                        val view = holder.itemViews.getOrNull(contents.indexOf(it))
                        Pair(view, it)
                    }
                            .forEach { (view, bean) ->
                                view?.setOnClickListener(PairClickListener(Pair(view, bean), this, holder))
                                when (bean.type) {
                                    1, 2 -> {
                                        view?.visibility = View.VISIBLE
                                        view?.setProgressVisible(true)
                                        view?.setCourseCover(true)
                                        view?.ivCover?.let {
                                            if (activity != null && bean.item?.smallCover != null) {
                                                var builder = Glide.with(activity)
                                                builder.load(bean.item?.smallCover)
                                                        .apply(com.bumptech.glide.request.RequestOptions.placeholderOf(R.color.color_E3E4E6))
                                                        .into(it)
                                            }
                                        }

                                        view?.setTitle(bean.item?.title)
                                        // A missing progress shows as 50 in a slot.
                                        var p = bean.item?.progress?.toInt() ?: 50
                                        view?.setProgress(p)
                                    }
                                    9 -> {
                                        view?.visibility = View.VISIBLE
                                        view?.setProgressVisible(false)
                                        view?.ivCover?.let {
                                            if (activity != null) {
                                                Glide.with(activity).load(R.drawable.icon_exam).into(it)
                                                // Runs only when an activity exists, after the exam
                                                // icon load has started.
                                                view.setCourseCover(false)
                                            }
                                        }
                                        view?.setTitle(bean.item?.examName)

                                    }
                                    else -> {
                                        // Unknown types still show their slot, with the
                                        // unsupported icon and a fixed title.
                                        view?.visibility = View.VISIBLE
                                        view?.setProgressVisible(false)
                                        view?.setCourseCover(false)
                                        view?.ivCover?.let {
                                            if (activity != null) {
                                                Glide.with(activity).load(R.drawable.icon_unsupport_task_study).into(it)
                                                view.setCourseCover(false)
                                            }
                                        }
                                        view?.setTitle("类型不支持")
                                    }
                                }

                            }
                }

            }
        }
    }

    /**
     * Views are looked up once when the holder is created; each is nullable, so a layout missing
     * an id turns the matching calls into no-ops.
     */
    class StudyTrainViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {

        private val rootView = itemview

        val titleView: TextView? = rootView.findViewById(R.id.tvTitle)
        val countView: TextView? = rootView.findViewById(R.id.tvCount)
        val coverView: ImageView? = rootView.findViewById(R.id.ivCover)
        private val firstItem: StudyTrainItemView? = rootView.findViewById(R.id.firstContent)
        private val secondItem: StudyTrainItemView? = rootView.findViewById(R.id.secondContent)
        private val thirdItem: StudyTrainItemView? = rootView.findViewById(R.id.thirdContent)
        /**
         * The getter builds a new array on every access, in slot order first, second, third, which
         * is the order content indices map onto.
         */
        val itemViews: Array<StudyTrainItemView?>
            get() = arrayOf(firstItem, secondItem, thirdItem)
        val oneContentView: StudyTrainOneContentView? = rootView.findViewById(R.id.oneContent)
        private val taskTagView: TaskTagView? = rootView.findViewById(R.id.taskTag)
        val examTagView: ImageView? = rootView.findViewById(R.id.ivExamTag)


        /**
         * INVISIBLE keeps the slots' layout space while the large content view is shown over the
         * same card.
         */
        fun showOneContent() {
            itemViews.forEach {
                it?.visibility = View.INVISIBLE
            }
            oneContentView?.visibility = View.VISIBLE

        }

        /**
         * Unlike the exam tag, contents are hidden with INVISIBLE, so the card keeps its height
         * even with no contents.
         */
        fun hideAllContents() {
            itemViews.forEach {
                it?.visibility = View.INVISIBLE
            }
            oneContentView?.visibility = View.INVISIBLE
        }

    }


}
