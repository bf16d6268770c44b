/*
 * Holds the exam and the current screen state as LiveData that BaseExamDetailActivity observes.
 * Its companion builds the Chinese label for an exam's time window.
 */
package com.ximalaya.xmlyeducation.pages.exam

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.ximalaya.xmlyeducation.bean.exam.Exam
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.ceil

abstract class BaseExamDetailViewModel : ViewModel() {
    val examLiveData: MutableLiveData<Exam> = MutableLiveData()
    val stateLiveData: MutableLiveData<ExamState> = MutableLiveData()

    companion object {
        // Prefers the server's examTimeLeftDescription; only when that is null is a label built
        // from the millisecond timestamps.
        fun getTimeRangeText(exam: Exam): String {
            return exam.examTimeLeftDescription ?: run {
                val startTime = exam.beginTimeStamp
                val endTime = exam.endTimeStamp

                val dateFormatter = SimpleDateFormat("yyyy/MM/dd", Locale.CHINA)
                val startDate = startTime?.let { Date(it) }
                val endDate = endTime?.let { Date(it) }

                // If either date is missing, each missing side is shown as the unknown placeholder
                // in the range text.
                if (startDate == null || endDate == null) {
                    "${startDate?.let { dateFormatter.format(it) } ?: "未知"} 至 ${endDate?.let { dateFormatter.format(
                        it
                    ) } ?: "未知"}"
                } else {
                    val now = System.currentTimeMillis()
                    // An exam that has not started shows its full date range; one whose end is
                    // past shows its end date with an expired suffix.
                    if (startTime!! > now) {
                        "${dateFormatter.format(startDate)} 至 ${dateFormatter.format(endDate)}"
                    } else if (now > endTime!!) {
                        "${dateFormatter.format(endDate)}过期"
                    } else {
                        val diff = endTime - now
                        // Remaining whole days, rounded up
                        val daysLef = ceil((diff.toDouble() / (60 * 60 * 1000 * 24))).toInt()
                        // More than 30 days shows the end date as a deadline, exactly 1 shows a
                        // due-today label, and the rest show the day count.
                        if (daysLef > 30) {
                            "${dateFormatter.format(endDate)}截止"
                        } else if (daysLef == 1) {
                            "今天截止"
                        } else {
                            "${daysLef}天后截止"
                        }
                    }
                }
            }
        }
    }
}
