/*
 * Binds training items into rows inflated from item_current_train, whose views ViewHolder looks up
 * once. Each bind sets the title, intro and exam tag, and a content count. Type 1 adds a progress
 * bar or a finished icon, and type 2 adds a status icon with a date. Any other type gets only the
 * shared fields and the tap listener. One SimpleDateFormat and one Calendar are kept on the
 * adapter and reused by every bind.
 */
package com.ximalaya.xmlyeducation.pages.train

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.ximalaya.xmlyeducation.R
import com.ximalaya.xmlyeducation.bean.train.TrainBean
import com.ximalaya.xmlyeducation.pages.common.adapter.BaseClickAdapter
import com.ximalaya.xmlyeducation.views.PercentageIndicator
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class CurrentTrainAdapter(private var activity: Activity) : BaseClickAdapter<TrainBean, RecyclerView.ViewHolder>() {

    private val dateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.CHINESE)
    private val calendar = Calendar.getInstance()
    /**
     * Invoked with the bound item when its row is tapped; while null, taps do nothing.
     */
    public var itemClickListener: ((TrainBean) -> Unit)? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: TrainBean) {
        // The cast holds because onCreateViewHolder only returns this class's ViewHolder.
        bindItem(holder as ViewHolder, item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        return inflateHolder(inflater, parent)
    }

    protected fun bindItem(holder: ViewHolder, item: TrainBean) {
        super.onBindViewHolder(holder, item)
        holder.titleView?.text = item.title
        holder.subtitleView?.text = item.intro
        // The listener is set again on each bind, so a recycled row reports the item it currently
        // shows.
        holder.itemView.setOnClickListener {
            itemClickListener?.invoke(item)
        }

        // A null examCount counts as zero and hides the tag.
        if ((item.examCount ?: 0) > 0) {
            holder.examTagView?.visibility = View.VISIBLE
        } else {
            holder.examTagView?.visibility = View.GONE
        }

        // book count is only added when a course count is present
        val exist = if (item.courseCount != null)
            item.courseCount!! + (if (item.bookCount != null) item.bookCount!! else 0)
        else 0
        // Example: course 3, book 2, exam 1 gives 6; course null, book 2, exam 1 gives 1, since
        // the book count is dropped without a course count.
        val courseCount = exist + (if (item.examCount != null) item.examCount!! else 0)

        when (item.type) {
            1 -> {
                // A null progress also takes this branch and shows 0 percent.
                if (item.progress != 100) {
                    holder.progressIndicator?.visibility = View.VISIBLE
                    holder.progressIndicator?.percentage = if (item.progress != null) item.progress!! else 0
                    holder.statusView?.visibility = View.INVISIBLE
                } else {
                    holder.progressIndicator?.visibility = View.INVISIBLE
                    holder.statusView?.let {
                        it.visibility = View.VISIBLE
                        Glide.with(activity)
                            .load(R.drawable.icon_train_finished)
                            .into(it)
                    }
                }
                holder.courseView?.text = "$courseCount" + "个内容" + " | " + "${item.tip}"
            }
            2 -> {
                    holder.progressIndicator?.visibility = View.INVISIBLE
                    holder.statusView?.visibility = View.VISIBLE
                    // The end time is shown unless the item is finished, in which case the
                    // completion time replaces it; either falls back to the current time when
                    // null.
                    var expire = if (item.endTime != null) item.endTime!! else System.currentTimeMillis()
                    val complete: String?
                    val icon: Int
                    // Only progress exactly 100 counts as finished; anything else, including null,
                    // gets the unfinished icon and the expired label.
                    if (item.progress == 100) {
                        icon = R.drawable.icon_train_finished
                        expire = if (item.userCompletionTime != null) item.userCompletionTime!! else System.currentTimeMillis()
                        complete = "完成"
                    } else {
                        icon = R.drawable.icon_train_unfinished
                        complete = "过期"
                    }

                    // The shared calendar is overwritten here before formatting, so the printed
                    // date always reflects this item's time.
                    calendar.timeInMillis = expire
                    val expireTime = "${dateFormat.format(calendar.time)}$complete"
                    holder.courseView?.text = "$courseCount" + "个内容" + " | " + expireTime
                    holder.statusView?.let {
                        Glide.with(activity)
                            .load(icon)
                            .into(it)
                    }
            }
        }
    }

    protected fun inflateHolder(inflater: LayoutInflater, parent: ViewGroup?): ViewHolder {
        val view = inflater.inflate(R.layout.item_current_train, parent, false)
        val holder = ViewHolder(view)
        return holder
    }

    /**
     * Every view is found once at creation; each bind reaches them through safe calls, which skip
     * a view that comes back null.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val rootView: View = itemView
        val titleView = itemView.findViewById<TextView>(R.id.tvTitle)
        val subtitleView = itemView.findViewById<TextView>(R.id.tvSubTitle)
        val courseView = itemView.findViewById<TextView>(R.id.tvCourse)
        val progressIndicator = itemView.findViewById<PercentageIndicator>(R.id.progress)
        val statusView = itemView.findViewById<ImageView>(R.id.ivStatus)
        val examTagView = itemView.findViewById<ImageView>(R.id.ivExamTag)
    }

}
