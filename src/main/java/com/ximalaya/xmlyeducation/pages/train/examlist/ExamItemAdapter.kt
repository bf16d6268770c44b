/*
 * Turns Exam items into list cards. onCreateViewHolder inflates item_exam, and ExamItemViewHolder
 * looks up its child views once. onBindViewHolder then sizes the card and picks which blocks are
 * visible: the description, the history description, the exam info, the status icon, the train
 * icons and the task tag. Holders are recycled, so the branches for whereToShow 1, and for
 * whereToShow 2 with type 1 or 2, set the visibility of every block they rely on. Taps go to
 * itemClickListener, which the owner assigns after construction; while it is null, a tap does
 * nothing.
 */
package com.ximalaya.xmlyeducation.pages.train.examlist

import android.app.Activity
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.AndroidUtils
import com.ximalaya.xmlyeducation.R
import com.ximalaya.xmlyeducation.app.MainApplication
import com.ximalaya.xmlyeducation.pages.common.adapter.BaseClickAdapter
import com.ximalaya.xmlyeducation.utils.DpUtils
import com.ximalaya.xmlyeducation.widgets.ExamInfoView
import com.ximalaya.xmlyeducation.widgets.TaskTagView
import kotlinx.android.synthetic.main.item_exam.view.*
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Binds Exam rows in two shapes chosen by whereToShow. Value 1 is a fixed-size train card with a
 * task tag. Value 2 is a full-width card, showing exam info for type 1 or a history row for type
 * 2.
 */
class ExamItemAdapter(private val activity: Activity?) : BaseClickAdapter<Exam, ExamItemAdapter.ExamItemViewHolder>() {

    /**
     * Called with the bound Exam on each row tap. The lambda's nullable Unit result is ignored.
     */
    var itemClickListener: ((item: Exam) -> Unit?)? = null

    private val dateFormat =  SimpleDateFormat("yyyy/MM/dd HH:MM", Locale.CHINESE)

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ExamItemViewHolder {
        return ExamItemViewHolder(inflater.inflate(R.layout.item_exam, parent, false))
    }

    override fun onBindViewHolder(holder: ExamItemViewHolder, item: Exam) {
        super.onBindViewHolder(holder, item)
        // A fresh listener is set on every bind, so a recycled row reports the item bound now
        // rather than the one it held earlier.
        holder.itemView.setOnClickListener {
            itemClickListener?.invoke(item)
        }
        // The title is set for any whereToShow value. Values other than 1 and 2 change nothing
        // else, so the row keeps whatever layout its recycled holder last had.
        holder.titleView?.text = item.title
        when (item.whereToShow) {
            1 -> {
                // The card's params are changed in place, and the cast needs them to be
                // RecyclerView.LayoutParams. dp values are converted against the activity's base
                // context, or against the application when no activity was passed.
                val params = holder.cardView?.layoutParams as RecyclerView.LayoutParams
                params.height = DpUtils.dpToPxFloat(activity?.baseContext
                        ?: MainApplication.getInstance(), 198).toInt()
                params.width = DpUtils.dpToPxFloat(activity?.baseContext
                        ?: MainApplication.getInstance(), 308).toInt()
                // The top margin becomes 0 and the bottom 24dp. Left and right are passed back
                // unchanged, and the start and end margins set just below take over the horizontal
                // spacing.
                params.setMargins(params.leftMargin, 0, params.rightMargin, DpUtils.dpToPxFloat(activity?.baseContext
                        ?: MainApplication.getInstance(), 24).toInt())
                val margin = DpUtils.dpToPxFloat(activity?.baseContext
                        ?: MainApplication.getInstance(), 6).toInt()
                params.setMarginEnd(margin)
                params.setMarginStart(margin)
                // setupTrainLayout applies the same size again and reuses the current bottom
                // margin, so the 24dp set above survives. Here its effect is showing the exam-info
                // block and the task tag.
                holder.setupTrainLayout()
                // For example, topicCount 12 with a tip of "限时" gives "12个试题 | 限时". A null value
                // would appear as the text null.
                holder.descriptionView?.text = "${item.topicCount}个试题 | ${item.tip}"
                // A missing duration, total score or pass score is shown as 0.
                holder.examInfoView?.setDuration(item.totalTime ?: 0)
                holder.examInfoView?.setTotalScore(item.totalScore ?: 0)
                holder.examInfoView?.setPassScore(item.passScore ?: 0)
            }
            2 -> {
                // Hidden first, so a holder last bound as a train card does not keep its tag.
                holder.hideTaskTag()
                when (item.type) {
                    1 -> {
                        // Only height and width are set here, with no cast and no margin change.
                        // dp2px takes the Activity itself, not its baseContext.
                        holder.cardView?.layoutParams?.run {
                            height = AndroidUtils.dp2px(activity ?: MainApplication.getInstance(), 160f)
                            width = ViewGroup.LayoutParams.MATCH_PARENT
                        }
                        holder.showExamInfoLayout()
                        holder.descriptionView?.text = "${item.topicCount}个试题 | ${item.tip}"
                        holder.examInfoView?.setDuration(item.totalTime ?: 0)
                        holder.examInfoView?.setTotalScore(item.totalScore ?: 0)
                        holder.examInfoView?.setPassScore(item.passScore ?: 0)
                        // The train icon is shown when relTrain exists and its trainId is above
                        // -1. For example, a trainId of 0 shows the icon and -1 hides it.
                        if (item.relTrain != null && item.relTrain?.trainId!! > -1) {
                            holder.trainIconView?.visibility = View.VISIBLE
                        } else {
                            holder.trainIconView?.visibility = View.GONE
                        }
                    }

                    2 -> {
                        holder.cardView?.layoutParams?.run {
                            height = AndroidUtils.dp2px(activity ?: MainApplication.getInstance(), 120f)
                            width = ViewGroup.LayoutParams.MATCH_PARENT
                        }
                        holder.showHistoryLayout()
                        holder.historyDescriptionView?.text = "${item.topicCount}个试题 | ${item.tip}"
                        // The result icon is loaded only when an activity is present. A
                        // userExamResult outside 1..3 loads nothing and clears the view's current
                        // image.
                        activity?.let {
                            // Maps the result code to a status drawable. Glide.with(it) ties the
                            // load to the activity's lifecycle.
                            val statusRes: Int? = when(item.userExamResult) {
                                1 -> R.drawable.exam_status_passed
                                2 -> R.drawable.exam_status_unpassed
                                3 -> R.drawable.exam_status_absent
                                else -> null
                            }
                            statusRes?.let { status ->
                                holder.examStatusView?.let { view ->
                                    Glide.with(it).load(status).into(view)
                                }
                            }
                            if (statusRes == null) {
                                holder.examStatusView?.let { view -> Glide.with(it).clear(view) }
                            }
                        }
                        // Same rule as the info layout, applied to the history block's own train
                        // icon.
                        if (item.relTrain != null && item.relTrain?.trainId!! > -1) {
                            holder.historyTrainIconView?.visibility = View.VISIBLE
                        } else {
                            holder.historyTrainIconView?.visibility = View.GONE
                        }
                    }
                }

            }
        }
    }

    /**
     * Caches child views through the synthetic accessors, so binding does not search the view tree
     * again. Every reference is nullable.
     */
    class ExamItemViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {

        private val rootView: View = itemview

        val cardView: CardView? = rootView.cardView
        val titleView: TextView? = rootView.tvTitle
        val descriptionView: TextView? = rootView.tvDescription
        val historyDescriptionView: TextView? = rootView.tvDescriptionHis
        val examInfoView: ExamInfoView? = rootView.examInfoView
        val examStatusView: ImageView? = rootView.ivExamStatus
        private val taskTagView: TaskTagView? = rootView.taskTag
        val trainIconView: ImageView? = rootView.ivExamTrain
        val historyTrainIconView: ImageView? = rootView.ivExamTrainHis
        private val descriptionLayout: LinearLayout? = rootView.llDescription
        private val historyDescriptionLayout: LinearLayout? = rootView.llDescriptionDis

        /**
         * The history block is set INVISIBLE, so it keeps its space in the layout. The status icon
         * is set GONE, so it takes no space.
         */
        fun showExamInfoLayout() {
            examInfoView?.visibility = View.VISIBLE
            descriptionLayout?.visibility = View.VISIBLE
            historyDescriptionLayout?.visibility = View.INVISIBLE
            examStatusView?.visibility = View.GONE
        }

        /**
         * Reverses showExamInfoLayout view by view. Any view added to one of the two methods needs
         * a matching line in the other.
         */
        fun showHistoryLayout() {
            examInfoView?.visibility = View.INVISIBLE
            descriptionLayout?.visibility = View.INVISIBLE
            historyDescriptionLayout?.visibility = View.VISIBLE
            examStatusView?.visibility = View.VISIBLE
        }

        /**
         * Shows the info layout and the task tag, then gives the card the 308x198dp train size
         * with a 6dp start and end margin. The top margin becomes 0, while the left, right and
         * bottom margins keep their current values.
         */
        fun setupTrainLayout() {
            showExamInfoLayout()
            taskTagView?.visibility = View.VISIBLE
            (cardView?.layoutParams as RecyclerView.LayoutParams).height = DpUtils.dpToPxFloat(
                    MainApplication.getInstance(), 198).toInt()
            (cardView?.layoutParams as RecyclerView.LayoutParams).width = DpUtils.dpToPxFloat(
                    MainApplication.getInstance(), 308).toInt()
            (cardView?.layoutParams as RecyclerView.LayoutParams).setMargins(
                    (cardView?.layoutParams as RecyclerView.LayoutParams).leftMargin, 0,
                    (cardView?.layoutParams as RecyclerView.LayoutParams).rightMargin,
                    (cardView?.layoutParams as RecyclerView.LayoutParams).bottomMargin)
            (cardView?.layoutParams as RecyclerView.LayoutParams).setMarginEnd(
                    DpUtils.dpToPxFloat(MainApplication.getInstance(), 6).toInt())
            (cardView?.layoutParams as RecyclerView.LayoutParams).setMarginStart(
                    DpUtils.dpToPxFloat(MainApplication.getInstance(), 6).toInt())
        }

        /**
         * Only the whereToShow 2 path calls this. The train path shows the tag again in
         * setupTrainLayout.
         */
        fun hideTaskTag() {
            taskTagView?.visibility = View.GONE
        }


    }
}
