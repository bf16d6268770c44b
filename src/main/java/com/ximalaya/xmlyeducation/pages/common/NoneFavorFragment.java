/*
 * Inflates the no-favorite layout as a stateless screen; MineFavorActivity places it in its
 * content frame from showNoFavor, both when the presenter reports none and when the last item is
 * removed.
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

public class NoneFavorFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_none_favor, container, false);
    }
}
