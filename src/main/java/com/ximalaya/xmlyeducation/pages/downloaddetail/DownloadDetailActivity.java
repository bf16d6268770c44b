/*
 * Hosts the downloaded-course detail screen. It sets up a toolbar whose click acts as back. It
 * reads the course id from the launching intent and builds a DetailFragment wired to a
 * DetailPresenter and a DetailModel for that id.
 */
package com.ximalaya.xmlyeducation.pages.downloaddetail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseFragmentLoaderActivity;
import com.ximalaya.xmlyeducation.widgets.ToolbarHelper;

public class DownloadDetailActivity extends BaseFragmentLoaderActivity<ToolbarHelper> implements ToolbarHelper.ToolBarClickListener {
    private long courseId;
    private DetailFragment fragment3;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToolbarHelper titleBar = getTitleBar();
        titleBar.showActionBar();
        titleBar.setListener(this);
        titleBar.setTitleRes(R.string.text_detail);

    }

    @Override
    protected ToolbarHelper getTitleBar() {
        // Created lazily on first request, so onCreate and any other caller share the same helper.
        if (titleBar == null) {
            titleBar = new ToolbarHelper((Toolbar) findViewById(R.id.toolbar), this);
        }
        return titleBar;
    }

    @Override
    public void onToolBarViewClick(View v) {
        onBackPressed();
    }

    @Override
    protected Fragment createFragment() {
        courseId = getIntent().getLongExtra("courseId", -1);
        // A missing or negative id finishes the activity, but execution goes on, so a fragment and
        // model are still built for the id, for example -1.
        if (courseId < 0){
            finish();
        }

        fragment3 = new DetailFragment();
        // Only the fragment is kept; this class holds no reference to the presenter it creates.
        new DetailPresenter(fragment3, new DetailModel(courseId));
        return fragment3;
    }
}
