/*
 * An error-screen fragment that inflates the layout id given in its arguments and wires the
 * layout's retry and back views. Retry is forwarded only when a listener has been set. Back uses
 * backListener when present and otherwise presses back on the host activity.
 */
package com.ximalaya.xmlyeducation.pages.common;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ximalaya.xmlyeducation.R;

public class BaseErrorFragment extends Fragment {
    /**
     * Read at click time, so setting it before or after the view is created both work.
     */
    private View.OnClickListener retryListener;
    private View.OnClickListener backListener;

    public void setRetryListener(View.OnClickListener retryListener) {
        this.retryListener = retryListener;
    }

    /**
     * The layout id is stored under the key that onCreateView reads back.
     */
    public static BaseErrorFragment newInstance(@LayoutRes int layoutId) {
        Bundle args = new Bundle();
        args.putInt("fragment_layout_id", layoutId);
        BaseErrorFragment fragment = new BaseErrorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final Bundle bundle = getArguments();
        // Without arguments no view is created.
        if (bundle == null) {
            return null;
        }
        View v = inflater.inflate(bundle.getInt("fragment_layout_id"), container, false);
        if (v != null) {
            // The layout must contain both error_retry and error_back, because the results of
            // findViewById are used without a null check.
            v.findViewById(R.id.error_retry).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (retryListener!=null){
                        retryListener.onClick(v);
                    }
                }
            });
            v.findViewById(R.id.error_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (backListener != null){
                        backListener.onClick(v);
                    }else {
                        // With no back listener, back is handed to the host activity.
                        getActivity().onBackPressed();
                    }
                }
            });
        }
        return v;

    }
}
