/*
 * Binds course records to rows of a RecyclerView, leaving subclasses to supply the list through
 * getCourses(). Both getItemCount and onBindViewHolder read that list on every call, so it has to
 * match what the adapter was last notified about. onCreateViewHolder inflates item_good_course,
 * and CourseViewHolder looks up each child view once. Each bind fills those views and sets a row
 * click that reads the listener at click time, so a listener set after binding still receives
 * position and course.
 */
package com.ximalaya.xmlyeducation.pages

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ximalaya.xmlyeducation.R
import com.ximalaya.xmlyeducation.bean.record.CourseRecordEntity

abstract class CourseAdapter : RecyclerView.Adapter<CourseAdapter.CourseViewHolder>() {

    private var itemClickListener: ((Int, CourseRecordEntity) -> Unit)? = null

    override fun onBindViewHolder(holder: CourseViewHolder, position: Int) {
        val course = getCourses()[position]
        // The position and course are captured at bind time, while the listener is fetched only
        // when the row is tapped.
        holder.itemView.setOnClickListener { getItemClickListener()?.invoke(position, course) }

        val soundType = course.mediaType
        holder.soundIcon.let {
            // A mediaType of 1 shows the sound icon, and every other value shows the video icon.
            val res = if (soundType == 1) R.drawable.icon_sound_sub else R.drawable.icon_video_sub
            Glide.with(holder.itemView.context).load(res).into(it)
        }

        val subTitle = course.subTitle
        // VISIBLE is set again in the else branch because recycled holders may still be hidden
        // from an earlier bind.
        if (subTitle.isNullOrEmpty()) {
            holder.subTitle.visibility = View.GONE
        } else {
            holder.subTitle.text = course.subTitle
            holder.subTitle.visibility = View.VISIBLE
        }

        // With totalCount 20 and updateCount 20 this shows "共20集" (20 episodes in all). With
        // updateCount 12 it shows "更新至12集" (updated to episode 12).
        val isFinished = course.totalCount == course.updateCount
        val statusText = if (isFinished) "共${course.updateCount}集" else "更新至${course.updateCount}集"
        holder.updateCount.text = statusText
        holder.status.visibility = if (course.isNew == 1) View.VISIBLE else View.GONE
        holder.title.text = course.title

        // Lecturer "A" with intro "B" gives "A | B", and an empty or null intro gives just "A".
        val teacherIntro = if (course.lecturerIntro.isNullOrEmpty()) course.lecturer
        else course.lecturer + " | " +course.lecturerIntro
        holder.lecturerIntro.text = teacherIntro

        // The placeholder colour fills the cover until the image loads.
        Glide.with(holder.cover.context).load(course.smallCover)
                .apply(RequestOptions().placeholder(R.color.background_c9))
                .into(holder.cover)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_good_course, parent, false)
        return CourseViewHolder(view)
    }

    override fun getItemCount(): Int {
        return getCourses().size
    }

    abstract fun getCourses(): List<CourseRecordEntity>

    /**
     * Passing null removes the listener, and row clicks then do nothing.
     */
    fun setItemClickListener(onItemClickListener: ((Int, CourseRecordEntity) -> Unit)?) {
        this.itemClickListener = onItemClickListener
    }

    fun getItemClickListener() = itemClickListener

    class CourseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val soundIcon: ImageView = itemView.findViewById(R.id.icon_sound)
        val cover: ImageView = itemView.findViewById(R.id.iv_cover)
        val title: TextView = itemView.findViewById(R.id.tv_title)
        val subTitle: TextView = itemView.findViewById(R.id.tv_sub_title)
        val status: ImageView = itemView.findViewById(R.id.tv_status)
        val updateCount: TextView = itemView.findViewById(R.id.tv_update_count)
        val lecturerIntro: TextView = itemView.findViewById(R.id.tv_lecturer_intro)
    }
}
