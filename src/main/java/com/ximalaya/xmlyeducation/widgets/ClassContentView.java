/*
 * Card view for a class item. It inflates its own layout into itself and exposes the title text
 * plus the cover and type image views, so callers set the title directly and load images into the
 * returned views.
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

public class ClassContentView extends ConstraintLayout {

    private TextView titleView;
    private ShapedImageView coverView;
    private ShapedImageView typeView;

    public ClassContentView(Context context) {
        this(context, null);
    }

    public ClassContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClassContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as root attaches the layout's children directly. The findViewById
        // calls below must run after it, and the layout must contain the three ids.
        LayoutInflater.from(context).inflate(R.layout.item_class_content, this);
        setClipToPadding(false);
        titleView = findViewById(R.id.class_title);
        coverView = findViewById(R.id.class_cover);
        typeView = findViewById(R.id.ivClassContentType);
    }

    public void setTitle(@Nullable String title) {
        titleView.setText(title);
    }

    @NonNull
    public ImageView getCoverView() {
        return coverView;
    }


    @NonNull
    public ImageView getTypeView() {
        return typeView;
    }

}
