/*
 * Builds a clickable, colored, non-underlined span over a whole string, and formats comment
 * timestamps against the current date. LinkSpan paints the text and passes clicks to an optional
 * listener. formatCommentTime picks a pattern by comparing the calendar year and then the day of
 * year.
 */
package com.ximalaya.xmlyeducation.utils

import android.graphics.Color
import android.support.annotation.ColorInt
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class TextFormatUtils {

    companion object TextFormatter {

        /**
         * 嵌套 [SpannableString] 和 [ClickableSpan]
         */
        @JvmOverloads
        fun createClickableText(
                @ColorInt color: Int = Color.parseColor("#0084FF"),
                userName: String,
                listener: View.OnClickListener?
        ): SpannableString {
            // 返回结果
            val clickable: SpannableString

            // 要高亮的范围
            val highlightLength = userName.length

            // 实例化SpannableString给它一个字符串
            clickable = SpannableString(userName)

            // 为整个字符串定个setSpan
            clickable.setSpan(LinkSpan(color, listener, highlightLength), 0, highlightLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            // The span covers the whole string, so an empty userName gives a zero-length span.
            return clickable
        }

        class LinkSpan(private val color: Int,
                       private val listener: View.OnClickListener?,
                       private val length: Int) : ClickableSpan() {

            /**
             * Applies the default link drawing first, then removes the underline and replaces the
             * color with the given one.
             */
            override fun updateDrawState(paint: TextPaint?) {
                super.updateDrawState(paint)
                paint?.isUnderlineText = false
                paint?.color = color
            }

            /**
             * Does nothing when no listener was given.
             */
            override fun onClick(widget: View?) {
                listener?.onClick(widget)
            }
        }

        fun formatCommentTime(time: Long): String {
            val now = Calendar.getInstance().apply {
                this.time = Date()
            }
            val commented = Calendar.getInstance().apply {
                this.time = Date(time)
            }

            // A comment from another calendar year shows the full date, including the year.
            if (now[Calendar.YEAR] != commented[Calendar.YEAR]) {
                return SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA).format(time)
            }

            // Within one year, the difference in day of year picks the format. A comment at 21:30
            // on 4 March, seen on 5 March, gives 1: the yesterday prefix plus 21:30. A later time
            // on the same day still gives 0, and a later day gives a negative value, which falls
            // to the month-day branch.
            return when (val subtractDay = now[Calendar.DAY_OF_YEAR] - commented[Calendar.DAY_OF_YEAR]) {
                0 -> SimpleDateFormat("HH:mm", Locale.CHINA).format(time)
                1 -> {
                    "昨天" + SimpleDateFormat("HH:mm", Locale.CHINA).format(time)
                }
                else -> SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA).format(time)
            }
        }
    }
}
