/*
 * Same single-fragment hosting as BaseFragmentLoaderActivity but with the
 * activity_for_fragment_with_playbar layout: onCreate reuses a fragment already in
 * R.id.main_content or else adds the one from createFragment, committed with
 * commitAllowingStateLoss, and keeps it in fragment.
 */
package com.ximalaya.xmlyeducation.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.widgets.ToolbarHelper;

/**
 * Fragment Loader with PlayBar
 *
 */

public abstract class BaseFragmentLoaderWithPlaybarActivity<T extends ToolbarHelper> extends BaseLoaderActivity<T> {

    protected Fragment fragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_for_fragment_with_playbar);
        // After recreation the restored fragment is kept rather than a second one added.
        fragment = getSupportFragmentManager().findFragmentById(R.id.main_content);
        if (fragment == null) {
            fragment = createFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.main_content, fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Called only when no fragment sits in the container; must return a new instance.
     */
    protected abstract Fragment createFragment();

}
