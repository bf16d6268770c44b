/*
 * List row for a download entry with title, size, duration and a checkbox, and it acts as a
 * Checkable itself. The checked state lives in the checked field. setChecked and toggle change
 * that field, and notifyCheckedChanged then copies it into the inner checkbox and calls
 * onCheckedChangeListener. Taps on the inner checkbox flow back into setChecked, and the equality
 * checks on both sides stop the two from calling each other endlessly.
 */
package com.ximalaya.xmlyeducation.views

import android.content.Context
import android.graphics.Color
import android.support.annotation.IntRange
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Checkable
import android.widget.TextView
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.TimeFormatUtils
import com.ximalaya.xmlyeducation.R
import java.util.concurrent.TimeUnit

class SelectableDownloadItemView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attributeSet, defStyleAttr), Checkable {
    private val mutedColor = Color.parseColor("#A3A4A6")
    private val primaryColor = Color.parseColor("#191F25")
    private val secondaryColor = mutedColor
    private val downloadedTitleColor = mutedColor

    init {
        View.inflate(context, R.layout.view_chooseable_download_item, this)
        findViewById<TextView>(R.id.textViewTitle).setTextColor(primaryColor)
        findViewById<TextView>(R.id.textViewSize).setTextColor(secondaryColor)
        findViewById<TextView>(R.id.textViewDuration).setTextColor(secondaryColor)
        // When notifyCheckedChanged sets the box, this listener also fires, but the states already
        // match, so nothing is forwarded back.
        findViewById<CheckBox>(R.id.checkBox).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked != this.isChecked) {
                this.isChecked = isChecked
            }
        }
        val res = resources
        val dp = res.displayMetrics.density
        // Fixed row height of 72dp, e.g. 216 px at density 3, at full parent width.
        val h = (72 * dp).toInt()
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h)
    }

    private var checked = false
    var onCheckedChangeListener: ((View, Boolean) -> Unit)? = null
    @field:IntRange(from = 0L)
    var duration: Long = 0
        set(value) {
            field = value
            findViewById<TextView>(R.id.textViewDuration).text =
                TimeFormatUtils.formatDuration(field.toInt(), TimeUnit.SECONDS)
        }

    var title: String? = null
        set(value) {
            field = value
            findViewById<TextView>(R.id.textViewTitle).text = value
        }

    var fileSize: Int = 0
        set(value) {
            field = value
            findViewById<TextView>(R.id.textViewSize).text = TimeFormatUtils.formatFileSize(field.toLong())
        }

    override fun isChecked(): Boolean = checked

    override fun setChecked(checked: Boolean) {
        // Returning early on an unchanged value means the listener fires only on real changes, and
        // this is what ends the loop with the inner checkbox.
        if (this.checked == checked) {
            return
        }
        this.checked = checked
        notifyCheckedChanged()
    }

    override fun toggle() {
        this.isChecked = !this.isChecked
    }

    protected fun notifyCheckedChanged() {
        findViewById<CheckBox>(R.id.checkBox).apply {
            isChecked = this@SelectableDownloadItemView.isChecked
        }
        onCheckedChangeListener?.invoke(this, this.isChecked)
    }

    /**
     * Marks a row as already downloaded: the title takes the muted colour, and both the checkbox
     * and the row are disabled. The checked state is left as it is.
     */
    fun setAlreadyDownloaded(alreadyDownloaded: Boolean) {
        findViewById<TextView>(R.id.textViewTitle)
            .setTextColor(if (alreadyDownloaded) downloadedTitleColor else primaryColor)
        findViewById<CheckBox>(R.id.checkBox).setEnabled(!alreadyDownloaded)
        isEnabled = !alreadyDownloaded
    }
}
