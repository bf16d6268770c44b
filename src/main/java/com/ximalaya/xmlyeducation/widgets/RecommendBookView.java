/*
 * Card view for a recommended book. It inflates its layout into itself and exposes setters for the
 * title and lecturer text, plus the cover image view for callers to load into.
 */
package com.ximalaya.xmlyeducation.widgets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.ximalaya.xmlyeducation.R;

public class RecommendBookView extends ConstraintLayout {

    private TextView titleView;
    private TextView lecturerView;
    private ShapedImageView iconView;

    public RecommendBookView(Context context) {
        this(context, null);
    }

    public RecommendBookView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendBookView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attaches the layout's children to this view, so it must come before the lookups. The
        // layout must hold all three ids; class_title and class_cover are also the ids
        // ClassContentView looks up.
        LayoutInflater.from(context).inflate(R.layout.item_recommend_book, this);
        setClipToPadding(false);
        titleView = findViewById(R.id.class_title);
        lecturerView = findViewById(R.id.course_lecturer);
        iconView = findViewById(R.id.class_cover);
    }

    public void setTitle(@Nullable String title) {
        titleView.setText(title);
    }

    public void setLecture(@Nullable String lecture) {
        lecturerView.setText(lecture);
    }

    @NonNull
    public ImageView getIconView() {
        // The class_cover view found in the constructor, typed as a plain ImageView for callers
        // loading the cover.
        return iconView;
    }
}
