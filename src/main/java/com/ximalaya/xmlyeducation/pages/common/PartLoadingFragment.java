/*
 * Inflates a loading layout and stretches it to at least the container's height once the container
 * has been laid out. A global-layout listener waits until the container reports a nonzero height,
 * applies that height as the view's minimum height and then removes itself, so the sizing happens
 * once.
 */
package com.ximalaya.xmlyeducation.pages.common;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.ximalaya.xmlyeducation.R;

public class PartLoadingFragment extends Fragment {
    public static Fragment newInstance() {
        return new PartLoadingFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.layout_default_part_loading, container, false);
        // Before the first layout pass the container height is 0, so the height is read in a
        // layout callback rather than here.
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (container != null && container.getHeight() != 0) {
                    view.setMinimumHeight(container.getHeight());
                    container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        return view;
    }
}
