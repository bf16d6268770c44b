/*
 * Small network-error screen whose retry button forwards clicks to a listener set by the host. The
 * view's minimum height is the container's current height, or the screen height when there is no
 * container. The listener is read only at click time, so it may be set before or after the view
 * exists; without one, taps do nothing.
 */
package com.ximalaya.xmlyeducation.pages.common;

import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ximalaya.ting.android.xmlyeducation.imagepicker.multi_image_selector.utils.ScreenUtils;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.MainApplication;

public class PartNetworkErrorFragment extends Fragment implements View.OnClickListener {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_network_error_small, container, false);
        int height;
        if (container != null) {
            height = container.getHeight();
        } else {
            // Screen height is the fallback when the view is inflated without a parent.
            Point size = ScreenUtils.getScreenSize(MainApplication.getInstance());
            height = size.y;
        }
        view.setMinimumHeight(height);

        retryButton = view.findViewById(R.id.tv_retry);
        retryButton.setOnClickListener(this);
        return view;
    }

    private Button retryButton;
    private View.OnClickListener retryListener;

    @Override
    public void onClick(View v) {
        if (retryListener != null) {
            retryListener.onClick(v);
        }
    }

    public void setRetryListener(View.OnClickListener retryListener) {
        this.retryListener = retryListener;
    }
}
