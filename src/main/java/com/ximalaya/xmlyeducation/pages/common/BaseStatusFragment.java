/*
 * A status-screen fragment that inflates the layout id from its arguments and fills in whichever
 * parts that layout has: a title text, a retry view, a back view and a spinning loading view.
 * Every lookup is null-checked, so one class serves layouts that contain only some of these views.
 * The three factory methods differ only in which optional argument they store, and onCreateView
 * reads all keys with defaults.
 */
package com.ximalaya.xmlyeducation.pages.common;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.ximalaya.ting.android.xmplaysdk.video.R;
import com.ximalaya.ting.android.xmlyeducation.basiccore.BaseApplication;

public class BaseStatusFragment extends Fragment {
    @Nullable
    private View.OnClickListener retryListener;
    @Nullable
    private View.OnClickListener backListener;
    @Nullable
    private View backView;

    /**
     * The text is shown in tv_title when the layout has one.
     */
    public static BaseStatusFragment newInstance(@LayoutRes int layoutId, String text) {
        Bundle args = new Bundle();
        args.putInt("fragment_layout_id", layoutId);
        args.putString("fragment_layout_text", text);
        BaseStatusFragment fragment = new BaseStatusFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores no text and no back flag, so no title is set and the back view is hidden.
     */
    public static BaseStatusFragment newInstance(@LayoutRes int layoutId) {
        Bundle args = new Bundle();
        args.putInt("fragment_layout_id", layoutId);
        BaseStatusFragment fragment = new BaseStatusFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The flag decides whether the layout's back view is visible.
     */
    public static BaseStatusFragment newInstance(@LayoutRes int layoutId, boolean back) {
        Bundle args = new Bundle();
        args.putInt("fragment_layout_id", layoutId);
        args.putBoolean("fragment_layout_back", back);
        BaseStatusFragment fragment = new BaseStatusFragment();
        fragment.setArguments(args);
        return fragment;
    }


    public void setRetryListener(@Nullable View.OnClickListener retryListener) {
        this.retryListener = retryListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Without arguments no view is created.
        if (bundle == null) {
            return null;
        }
        int layoutId = bundle.getInt("fragment_layout_id");
        View v = inflater.inflate(layoutId, container, false);
        if (v == null) {
            return null;
        }
        String text = bundle.getString("fragment_layout_text");
        // tv_title resolves through the imported video-player R class, while the other ids come
        // from the app's own R class.
        TextView title = (TextView) v.findViewById(R.id.tv_title);
        // Text is applied only when the layout has the title view and a text was given; otherwise
        // the layout keeps its own title.
        if (title != null && text != null) {
            title.setText(text);
        }
        View retry = v.findViewById(com.ximalaya.xmlyeducation.R.id.error_retry);
        if (retry != null) {
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (retryListener!=null){
                        retryListener.onClick(v);
                    }
                }
            });
        }
        backView = v.findViewById(com.ximalaya.xmlyeducation.R.id.back);
        if (backView != null) {
            // getBoolean returns false for a missing key, so the back view is hidden unless the
            // third factory method passed true.
            backView.setVisibility(bundle.getBoolean("fragment_layout_back") ? View.VISIBLE : View.GONE);
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no back listener, back is handed to the activity; the null check covers
                    // a fragment that is no longer attached.
                    if (backListener != null) {
                        backListener.onClick(v);
                    } else {
                        Activity act = getActivity();
                        if (act != null) {
                            act.onBackPressed();
                        }
                    }
                }
            });
        }
        // A layout with part_loading gets an endless spin; the linear interpolator keeps the speed
        // even, and clearAnimation drops any earlier animation before the new one starts.
        View img = v.findViewById(com.ximalaya.xmlyeducation.R.id.part_loading);
        if (img != null) {
            Animation rotate = AnimationUtils.loadAnimation(BaseApplication.getInstance().getApplicationContext(), com.ximalaya.xmlyeducation.R.anim.animation_rotate);
            rotate.setInterpolator(new LinearInterpolator());
            img.clearAnimation();
            img.setAnimation(rotate);
            img.startAnimation(rotate);
        }
        return v;

    }
}
