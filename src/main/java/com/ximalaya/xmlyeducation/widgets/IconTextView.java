/*
 * Text view that renders its text in the font loaded from the iconfont.ttf asset, so the
 * characters set on it appear as icon glyphs.
 */
package com.ximalaya.xmlyeducation.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class IconTextView extends AppCompatTextView {


    public IconTextView(Context context) {
        super(context);
        applyIconFont(context);
    }

    public IconTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyIconFont(context);
    }

    public IconTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyIconFont(context);
    }

    /**
     * Runs from every constructor and creates a new Typeface from assets each time. Turning off
     * font padding removes the extra spacing the font would add above and below the glyph.
     */
    private void applyIconFont(Context context) {
        Typeface iconFont = Typeface.createFromAsset(context.getAssets(), "iconfont.ttf");
        setTypeface(iconFont);
        setIncludeFontPadding(false);
    }
}
