/*
 * Shows a member's rank badge by inflating a fixed layout, reading the rankType XML attribute and
 * loading the matching rank icon with Glide into the rank image. The member cover image is looked
 * up once during construction and exposed through ivCover for callers to fill.
 */
package com.ximalaya.xmlyeducation.widgets

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ximalaya.xmlyeducation.R

class ClassMemberRankView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, dif: Int = 0) :
    ConstraintLayout(context, attributeSet, dif) {

    companion object {
        const val TYPE_CHAMPION = 1
        const val TYPE_RUNNER_UP = 2
        const val TYPE_THIRD = 3
    }

    /**
     * Assigned in init right after inflation. It is nullable because the lookup by id is not
     * guaranteed to find a view.
     */
    var ivCover: ImageView?

    init {

        View.inflate(context, R.layout.layout_class_member_view, this)
        ivCover = findViewById(R.id.ivClassMemberCover)
        val ta = context.obtainStyledAttributes(attributeSet, R.styleable.ClassMemberRankView)
        // The attribute must be read before ta.recycle(), because a recycled TypedArray cannot be
        // read again.
        val type = ta.getInt(R.styleable.ClassMemberRankView_rankType, TYPE_CHAMPION)
        ta.recycle()

        val mImageOptions = RequestOptions.placeholderOf(R.color.color_E3E4E4)
        // A missing attribute counts as champion. A value of 2 selects the runner-up icon, 3
        // selects the third-place icon, and any other value falls back to the champion icon.
        val defaultId = when (type) {
            TYPE_RUNNER_UP ->R.drawable.icon_rank_runner_up
            TYPE_THIRD->R.drawable.icon_rank_third
            else->R.drawable.icon_rank_champion
        }

        Glide.with(context).load(defaultId).apply(mImageOptions).into(findViewById<AppCompatImageView>(R.id.ivRankCover))
    }

}
