/*
 * Banner that inflates view_task_notification, sets its own background drawable, and shows how
 * many new learning tasks there are through taskNumber.
 */
package com.ximalaya.xmlyeducation.views

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.ximalaya.xmlyeducation.R
import java.util.Locale

class TaskNotificationView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0): RelativeLayout(context, attributeSet, defStyle) {

    companion object {
        /**
         * Chinese sentence template with a single %d slot for the task count.
         */
        private const val messageFormat = "您有 %d 条新的学习任务"
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_task_notification, this)
        background = ContextCompat.getDrawable(context, R.drawable.bg_task_notification)
    }

    /**
     * The initial 0 is stored without running the setter, so the detail text shows the layout's
     * own text until taskNumber is first assigned.
     */
    var taskNumber: Int = 0
        set(value) {
            field = value
            // For example, 3 fills the %d slot with 3, formatted in the device's default locale.
            findViewById<AppCompatTextView>(R.id.textViewDetail).text = String.format(Locale.getDefault(), messageFormat, value)
        }
}
