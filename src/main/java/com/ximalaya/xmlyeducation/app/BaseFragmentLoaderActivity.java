/*
 * Hosts one fragment in R.id.main_content of the activity_for_fragment layout, on top of
 * BaseLoaderActivity's toolbar and status handling. onCreate first reuses a fragment the
 * FragmentManager already holds there, as after recreation, and only when none is found calls
 * createFragment and adds it with commitAllowingStateLoss.
 */
package com.ximalaya.xmlyeducation.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.widgets.ToolbarHelper;

/**
 * 帮助加载Fragment
 *
 */

public abstract class BaseFragmentLoaderActivity<T extends ToolbarHelper> extends BaseLoaderActivity<T> {

    protected Fragment fragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_for_fragment);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        if (supportFragmentManager != null) {
            fragment = supportFragmentManager.findFragmentById(R.id.main_content);
            if (fragment == null) {
                fragment = createFragment();
                supportFragmentManager.beginTransaction()
                        .add(R.id.main_content, fragment)
                        .commitAllowingStateLoss();
            }
        }
    }

    /**
     * Called only when the container is empty; must return a new fragment.
     */
    protected abstract Fragment createFragment();

}
