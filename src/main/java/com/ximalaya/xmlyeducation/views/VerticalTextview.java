/*
 * Rotates through a list of strings in a TextSwitcher. setTextList shows the first entry without
 * animation, and start posts the showNext runnable. Each run moves currentIndex on cyclically,
 * animates the next text in with setText, and posts itself again after stillTime. The running flag
 * and removeCallbacks in stop end the cycle, and start clears any pending post so that repeated
 * calls don't stack. Both child TextViews come from makeView, share the style fields, and report
 * taps as the current index.
 */
package com.ximalaya.xmlyeducation.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of texts one at a time, each rolling up into the next after a still time.
 */
public class VerticalTextview extends TextSwitcher implements ViewSwitcher.ViewFactory {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * showNext checks this on each tick, so clearing it ends the cycle even if a post is already
     * queued.
     */
    public boolean running;
    private final List<String> textList = new ArrayList<>();
    private int currentIndex;
    private float textSize = 14;
    private int padding = 5;
    private int textColor = Color.BLACK;
    private long stillTime = 3000;
    private OnItemClickListener itemClickListener;

    /**
     * With three texts the index goes 0, 1, 2, 0; an empty list ends the cycle without posting
     * again.
     */
    private final Runnable showNext = new Runnable() {
        @Override
        public void run() {
            if (running && !textList.isEmpty()) {
                currentIndex = (currentIndex + 1) % textList.size();
                setText(textList.get(currentIndex));
                postDelayed(this, stillTime);
            }
        }
    };

    public VerticalTextview(Context context) {
        this(context, null);
    }

    public VerticalTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The switcher asks the factory for its two children here, so style fields set after this
        // point reach them only through setTextStyle.
        setFactory(this);
    }

    @Override
    public View makeView() {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        applyStyle(textView);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentIndex matches the text on screen, because showNext updates it just before
                // setText.
                if (itemClickListener != null && !textList.isEmpty()) {
                    itemClickListener.onItemClick(currentIndex);
                }
            }
        });
        return textView;
    }

    /**
     * The size is read as sp, while the padding is raw pixels on all four sides.
     */
    private void applyStyle(TextView textView) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextColor(textColor);
    }

    public void setTextStyle(float textSize, int padding, int textColor) {
        this.textSize = textSize;
        this.padding = padding;
        this.textColor = textColor;
        // Restyles children that already exist; makeView reads the same fields for any built
        // later.
        for (int i = 0; i < getChildCount(); i++) {
            applyStyle((TextView) getChildAt(i));
        }
    }

    /**
     * The new text slides up from one own height below, and the old one slides up by its own
     * height, both over animDuration ms.
     */
    public void setAnimTime(long animDuration) {
        Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        in.setDuration(animDuration);
        Animation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        out.setDuration(animDuration);
        setInAnimation(in);
        setOutAnimation(out);
    }

    public void setTextStillTime(long stillTime) {
        // Takes effect on the next post; a tick already queued keeps its old delay.
        this.stillTime = stillTime;
    }

    /**
     * Shows the first text at once; start() rolls through the rest.
     */
    public void setTextList(List<String> texts) {
        // Copies the entries, so later changes to the caller's list are not seen; a null list
        // throws.
        textList.clear();
        textList.addAll(texts);
        currentIndex = 0;
        if (!textList.isEmpty()) {
            setCurrentText(textList.get(0));
        }
    }

    public void start() {
        running = true;
        removeCallbacks(showNext);
        // The first change comes only after one full stillTime, so the first text stays as long as
        // the rest.
        postDelayed(showNext, stillTime);
    }

    public void stop() {
        running = false;
        removeCallbacks(showNext);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The text now showing.
     */
    public CharSequence getText() {
        // The cast holds because makeView builds only TextViews.
        return ((TextView) getCurrentView()).getText();
    }
}
