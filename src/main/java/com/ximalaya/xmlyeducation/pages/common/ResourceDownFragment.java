/*
 * Shows a resource-error layout with a back control that hands off to the host activity's back
 * handling. newInstance stores a full-screen flag in the arguments, and when it is set the view is
 * padded at the top by the status bar height so its content starts below the status bar.
 */
package com.ximalaya.xmlyeducation.pages.common;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.utils.StatusBarUtils;

public class ResourceDownFragment extends Fragment {
    public static ResourceDownFragment newInstance(boolean isFullScreen) {
        Bundle bundle = new Bundle();
        // Kept in the arguments rather than a field so the flag is still there when the system
        // recreates the fragment.
        bundle.putBoolean("full_screen", isFullScreen);
        ResourceDownFragment fragment = new ResourceDownFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_error_resource_down, container, false);
        if (getArguments() != null) {
            if (getArguments().getBoolean("full_screen", false)) {
                view.setPadding(0, StatusBarUtils.getStatusBarHeight(view.getContext()), 0, 0);
            }
        }
        view.findViewById(R.id.tv_ic_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back control behaves like the system back button in the host activity.
                getActivity().onBackPressed();
            }
        });
        return view;
    }

}
