/*
 * Subscription state for a study list, mapping one flag to button text and a background drawable.
 */
package com.ximalaya.xmlyeducation.bean.studyList;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.ximalaya.xmlyeducation.R;

public class Subscribe {
    private boolean  mIsSub;
    private Activity mActivity;

    /**
     * Keeps the given Activity so getBackground can resolve drawables.
     */
    public Subscribe(boolean isSub, Activity activity) {
        mIsSub = isSub;
        mActivity = activity;
    }

    public boolean isSub() {
        return mIsSub;
    }

    public void setSub(boolean sub) {
        mIsSub = sub;
    }

    /**
     * Returns the subscribed label when the flag is true, else the one-tap subscribe prompt.
     */
    public String getMsg() {
        return mIsSub ?"已订阅" : "+ 一键订阅";
    }

    /**
     * Picks one of two drawables by the flag, so a setSub call changes what later calls return.
     */
    public Drawable getBackground(){
        return mIsSub ? ContextCompat.getDrawable(mActivity, R.drawable.drawable_radius_bfc0c1) : ContextCompat.getDrawable(mActivity, R.drawable.drawable_radius100_0084ff);
    }

    public String getTitle(){
        return "喜欢这个书单？" ;
    }
}
