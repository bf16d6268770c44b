/*
 * Hosts the downloading list screen. It sets the toolbar title and back handling, then wires a
 * DownloadingPresenter to the fragment and to a DownloadingModel built from taskId. Because taskId
 * stays -1 here, the model lists all in-progress records rather than one album's.
 */
package com.ximalaya.xmlyeducation.pages.downloading;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseFragmentLoaderWithPlaybarActivity;
import com.ximalaya.xmlyeducation.widgets.ToolbarHelper;

public class DownloadingActivity extends BaseFragmentLoaderWithPlaybarActivity<ToolbarHelper> implements ToolbarHelper.ToolBarClickListener {

    private DownloadingFragment fragment;
    /**
     * Passed to the model as its albumId; a negative value makes the model use
     * queryDownloadingRecords.
     */
    private long taskId =-1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToolbarHelper titleBar = getTitleBar();
        titleBar.showActionBar();
        titleBar.setListener(this);
        titleBar.setTitleRes(R.string.text_downloading);
        // Gets the new fragment or, after recreation, the restored one.
        new DownloadingPresenter((DownloadingFragment) super.fragment, new DownloadingModel(taskId));
    }

    @Override
    protected Fragment createFragment() {
        fragment = new DownloadingFragment();
        return fragment;
    }

    @Override
    public void onToolBarViewClick(View v) {
        // Any click on a toolbar view is treated as back navigation.
        onBackPressed();
    }
}
