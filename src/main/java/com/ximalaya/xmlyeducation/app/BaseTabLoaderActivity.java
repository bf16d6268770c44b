/*
 * Replaces the activity's intent with each new one delivered to it, so later getIntent calls
 * return the latest intent rather than the one that first launched it.
 */
package com.ximalaya.xmlyeducation.app;

import android.content.Intent;

import com.ximalaya.xmlyeducation.widgets.ToolbarHelper;

public class BaseTabLoaderActivity<T extends ToolbarHelper> extends BaseLoaderActivity<T> {

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }
}
