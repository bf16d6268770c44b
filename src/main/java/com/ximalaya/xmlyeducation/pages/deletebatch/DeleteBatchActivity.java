/*
 * Hosts one of three batch-delete pages, chosen by the launching intent's integer "type" extra:
 * 101 gives the course page, 102 the lesson page for the intent's "courseId", and 103 the book
 * page. The toolbar uses the delete layout and the batch-delete title. Both its cancel view and
 * any toolbar click go back through onBackPressed.
 */
package com.ximalaya.xmlyeducation.pages.deletebatch;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseFragmentLoaderActivity;
import com.ximalaya.xmlyeducation.pages.minedownload.MineDownloadragment;
import com.ximalaya.xmlyeducation.widgets.ToolbarHelper;

public class DeleteBatchActivity extends BaseFragmentLoaderActivity<ToolbarHelper> implements ToolbarHelper.ToolBarClickListener {
    private MineDownloadragment deleteFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToolbarHelper titleBar = getTitleBar();
        titleBar.showActionBar();
        titleBar.setListener(this);
        titleBar.setTitleRes(R.string.text_delete_batch);
        titleBar.getCustomView().findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected ToolbarHelper getTitleBar() {
        // The helper is built on the first call and reused, so onCreate and every later call share
        // one helper and its custom view.
        if (titleBar == null) {
            titleBar = new ToolbarHelper(((Toolbar) findViewById(R.id.toolbar)), this, R.layout.toolbar_delete);
        }
        return titleBar;
    }

    @Override
    public void onToolBarViewClick(View v) {
        onBackPressed();
    }

    @Override
    protected Fragment createFragment() {
        Intent intent = getIntent();
        // A missing extra gives -1, which matches no branch, so deleteFragment stays null and null
        // is returned.
        int type = intent.getIntExtra("type", -1);
        if (type == 101) {
            deleteFragment = new DeleteCourseFragment();
        } else if (type == 102) {
            // Passed to the lesson page unchanged; a missing extra gives -1.
            long courseId = intent.getLongExtra("courseId", -1);
            deleteFragment = DeleteLessonFragment.newInstance(courseId);
        } else if (type == 103) {
            deleteFragment = new DeleteBookFragment();
        }
        return deleteFragment;
    }
}
