/*
 * Settings row that inflates view_setting_item into itself and mirrors its icon, title and
 * contentText properties into the matching child views. Each setter stores the value and then
 * pushes it into the child it finds by id, so the layout must be inflated before any property is
 * set. init inflates first and then seeds the three properties from XML attributes.
 */
package com.ximalaya.xmlyeducation.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.LinearLayoutCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import com.ximalaya.xmlyeducation.R

class SettingItemView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0)
    : LinearLayoutCompat(context, attributeSet, defStyle) {

    var icon: Drawable? = null
        set(value) {
            field = value
            findViewById<AppCompatImageView>(R.id.imageViewIcon).setImageDrawable(value)
        }

    var title: String? = null
        set(value) {
            field = value
            findViewById<TextView>(R.id.textViewTitle).text = value
        }

    var contentText: String? = null
        set(value) {
            field = value
            findViewById<TextView>(R.id.textViewDescription).text = value
        }

    init {
        with(LayoutInflater.from(context)) {
            inflate(R.layout.view_setting_item, this@SettingItemView)
        }
        // The numeric indices below are positions in the SettingItemView styleable array, so
        // reordering that array changes which value lands where; an absent attribute yields null,
        // which clears the child.
        val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.SettingItemView, defStyle, 0)
        icon = typedArray.getDrawable(1)
        title = typedArray.getString(2)
        contentText = typedArray.getString(0)
        typedArray.recycle()
    }
}
