/*
 * A LinearLayout with no behavior of its own. It offers only the attribute-based constructors, so
 * it can be created from layout XML but not from code with just a context.
 */
package com.ximalaya.xmlyeducation.pages.study.subscribe;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SubscribeHeader extends LinearLayout{

    public SubscribeHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscribeHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



}
