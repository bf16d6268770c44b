/*
 * Lays out one exam or practice problem as a RecyclerView list: an optional question row at
 * position 0, one row per choice item, and an optional key row last when the problem has a key.
 * getItemCount and getItemViewType work out the rows from the problem's nullable question, answer
 * and key. onCreateViewHolder builds the matching holder, and onBindViewHolder shifts the position
 * by one when a question row exists before indexing the choices. Taps on answers go out through
 * onAnswerClick, and subclasses decide through isItemChecked which choices show as checked. Only
 * ChooseProblemAnswer and ChooseProblemKey are rendered; for other answer kinds no answer rows are
 * counted, and other key kinds are logged and left unfilled.
 */
package com.ximalaya.xmlyeducation.pages.exam.problem

import android.content.Context
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.ViewGroup.MarginLayoutParams
import android.widget.TextView
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.LogUtils
import com.ximalaya.xmlyeducation.R
import com.ximalaya.xmlyeducation.bean.exam.answer.Answer
import com.ximalaya.xmlyeducation.bean.exam.answer.choose.ChooseProblemAnswer
import com.ximalaya.xmlyeducation.bean.exam.key.choose.ChooseProblemKey
import com.ximalaya.xmlyeducation.bean.exam.problem.Problem
import com.ximalaya.xmlyeducation.utils.DpUtils
import com.ximalaya.xmlyeducation.views.exam.ExamAnswerKeyDescriptionView
import com.ximalaya.xmlyeducation.views.exam.ExamProblemAnswerItemView

/**
 * 考试、练习题目列表ViewAdapter。
 */
abstract class ProblemAdapter(var problem: Problem? = null) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Set by the caller, and receives the holder, the tapped item and its index within allItems,
     * not the adapter position. While it is null, taps do nothing.
     */
    var onAnswerClick: ((AnswerHolder, Answer.Item, Int) -> Unit)? = null

    /**
     * viewType is one of the ViewType raw values returned by getItemViewType; any other value
     * throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val ctx = parent.context
        return when {
            viewType == ViewType.QuestionType.rawValue -> QuestionHolder(ctx)

            viewType == ViewType.AnswerType.rawValue -> {
                val holder = AnswerHolder(ctx)

                holder
            }

            viewType == ViewType.KeyType.rawValue -> KeyHolder(ctx)

            else -> throw IllegalArgumentException("Unknown view type.")
        }
    }

    /**
     * The total is the question row (0 or 1), plus one row per choice item, plus the key row (0 or
     * 1). For example, a question with four choices and a key gives 1 + 4 + 1 = 6 rows. An answer
     * that is not a choice answer adds no rows.
     */
    override fun getItemCount(): Int {
        val keyCount = if (hasKey()) 1 else 0

        val questionCount = problem?.question?.let {
            1
        } ?: 0

        val answerCount = problem?.answer?.let { answer ->
            problem?.run {
                when (answer) {
                    // 选择题选项数量
                    is ChooseProblemAnswer -> {
                        answer.allItems.size
                    }

                    else -> {
                        0
                    }
                }
            }
        } ?: 0

        return keyCount + questionCount + answerCount
    }

    private fun hasKey(): Boolean {
        return problem?.key != null
    }

    /**
     * The question takes position 0, the key takes the last position, and every other position is
     * an answer. With a key but no question and no choices, itemCount is 1, so position 0 is the
     * key row.
     */
    override fun getItemViewType(position: Int): Int {
        val hasKey = problem?.key != null
        val hasQuestion = problem?.question != null

        return when {
            hasQuestion && position == 0 -> ViewType.QuestionType.rawValue

            hasKey && (position == (itemCount - 1)) -> ViewType.KeyType.rawValue

            else -> ViewType.AnswerType.rawValue
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when {
            holder is AnswerHolder -> {
                // Answers start after the question row, if there is one. With a question, position
                // 1 maps to allItems[0].
                bindAnswerHolder(holder, if (problem?.question != null) position - 1 else position)
            }

            holder is QuestionHolder -> {
                bindQuestionHolder(holder)
            }

            holder is KeyHolder -> {
                bindKeyHolder(holder)
            }

            else -> {
                throw IllegalArgumentException()
            }
        }
    }

    /**
     * Does nothing when there is no key, and logs and returns when the key is not a choice key, so
     * the holder keeps whatever it showed before.
     */
    protected fun bindKeyHolder(holder: KeyHolder) {
        val key = problem?.let {
            it.key
        }

        key ?: return

        if (key !is ChooseProblemKey) {
            LogUtils.debug(this::class.java.simpleName, "现不支持非选择题以外的题目")
            return
        }

        // 是否作答正确
        holder.setRight(key.isCorrect)

        // 拼接答案
        val answerKeyStr =
            key.rightAnswerItems?.let {
                // Each displayName is followed by a space, so two right answers A and C give "A C
                // " with a trailing space. A null rightAnswerItems passes null to the holder.
                val sb = StringBuilder()
                it.forEach {
                    sb.append("${it.displayName} ")
                }

                sb.toString()
            }

        holder.setAnswerKey(answerKeyStr)

        // 答案解析
        holder.setRightAnswerDescription(key.analysis)

    }

    protected fun bindQuestionHolder(holder: QuestionHolder) {
        holder.textView.text = problem?.question
    }

    /**
     * index has already been shifted past the question row, so it indexes allItems directly; with
     * a question, adapter position 3 arrives here as 2.
     */
    protected fun bindAnswerHolder(holder: AnswerHolder, index: Int) {
        val problem = this.problem ?: run {
            LogUtils.info(ProblemAdapter::class.java.simpleName, "Problem对象为空")
            return
        }

        val answer = problem.answer
        when (answer) {
            is ChooseProblemAnswer -> {
                val item = answer.allItems[index]

                holder.setIndexStr(item.displayName)
                holder.setDescription(item.description)
                // The listener captures this bind's item and index, and each rebind replaces it,
                // so a recycled holder reports the row it currently shows.
                holder.setOnClickListener(View.OnClickListener {
                    dispatchAnswerClick(holder, item, index)
                })

                // The adapter keeps no selection of its own; the checked state is read from the
                // subclass on every bind, so a changed selection only shows after the affected
                // rows are rebound.
                val isChecked = isItemChecked(item, problem)
                holder.answerItemView.setChecked(isChecked)
            }

            else -> {
                LogUtils.info(ProblemAdapter::class.java.simpleName, "现在不支持选择题以外的题目")
                return
            }
        }
    }

    protected fun dispatchAnswerClick(holder: AnswerHolder, data: Answer.Item, index: Int) {
        // run on the nullable callback makes a tap with no listener set a no-op.
        onAnswerClick?.run {
            invoke(holder, data, index)
        }
    }

    /**
     * Called for each answer row at bind time with the current problem, to decide whether that
     * choice is drawn as selected.
     */
    abstract fun isItemChecked(item: ChooseProblemAnswer.ChooseItem, problem: Problem): Boolean

    /**
     * rawValue is the int that RecyclerView uses as the view type; the three values must stay
     * distinct for onCreateViewHolder to build the right holder.
     */
    protected sealed class ViewType(val rawValue: Int) {
        object QuestionType : ViewType(0)
        object AnswerType : ViewType(1)
        object KeyType : ViewType(2)
    }

    /**
     * 题干 holder 类。
     */
    class QuestionHolder(context: Context) : RecyclerView.ViewHolder(TextView(context)) {
        val textView: TextView = itemView as TextView

        /**
         * The style is applied once at creation: 16sp text in text_c1, with a 24dp margin on all
         * four sides.
         */
        init {
            val colorId = R.color.text_c1
            val textSizeSp = 16F
            val padding = DpUtils.run {
                dpToPxFloat(context, 24).toInt()
            }

            textView.run {
                setTextColor(ContextCompat.getColor(context, colorId))
                setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp)

                val params = ViewGroup.MarginLayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
                    marginStart = padding
                    marginEnd = padding
                    topMargin = padding
                    bottomMargin = padding
                }

                layoutParams = params
            }
        }
    }

    /**
     * 答案 holder 类。
     */
    class AnswerHolder(context: Context) : RecyclerView.ViewHolder(ExamProblemAnswerItemView(context)) {
        val answerItemView: ExamProblemAnswerItemView = itemView as ExamProblemAnswerItemView

        /**
         * Each answer row gets a 20dp margin at the start and end and a 2dp margin at the top and
         * bottom.
         */
        init {

            val leftMargin = DpUtils.run {
                dpToPxFloat(context, 20).toInt()
            }

            val topMargin = DpUtils.run {
                dpToPxFloat(context, 2).toInt()
            }

            val p = MarginLayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
                marginStart = leftMargin
                marginEnd = leftMargin
                this.topMargin = topMargin
                this.bottomMargin = topMargin
            }

            answerItemView.layoutParams = p
        }

        fun setIndexStr(str: String?) {
            answerItemView.indexStr = str
        }

        fun setDescription(description: String?) {
            answerItemView.description = description
        }

        fun setOnClickListener(l: View.OnClickListener?) {
            answerItemView.setOnClickListener(l)
        }
    }

    /**
     * 作答提示 holder 类。包含正确性、正确答案、解析等。
     */
    class KeyHolder(context: Context) : RecyclerView.ViewHolder(ExamAnswerKeyDescriptionView(context)) {
        /**
         * The setters below pass straight through to this view; the holder keeps no state of its
         * own.
         */
        private val view = itemView as ExamAnswerKeyDescriptionView

        /**
         * A white background and a 6dp top margin set the key block apart from the answer rows
         * above it.
         */
        init {
            view.setBackgroundColor(Color.WHITE)
            val p = MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = DpUtils.run {
                    dpToPxFloat(context, 6).toInt()
                }
            }

            view.layoutParams = p
        }

        fun setRight(isRight: Boolean) {
            view.setRight(isRight)
        }

        fun setAnswerKey(key: CharSequence?) {
            view.setAnswerKey(key)
        }

        fun setRightAnswerDescription(key: CharSequence?) {
            view.setRightAnswerDescription(key)
        }
    }
}
