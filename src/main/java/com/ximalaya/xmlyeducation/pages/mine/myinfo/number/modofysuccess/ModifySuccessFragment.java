/*
 * Shows the static success screen for a changed number, inflating its layout without attaching it
 * to the container; there is no other logic.
 */
package com.ximalaya.xmlyeducation.pages.mine.myinfo.number.modofysuccess;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseLoaderFragment;

public class ModifySuccessFragment extends BaseLoaderFragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_modify_number_success, container, false);
    }
}
