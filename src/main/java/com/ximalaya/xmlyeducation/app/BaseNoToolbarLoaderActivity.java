/*
 * Base activity that reports its create, resume, pause and destroy steps to the BaseApplication
 * singleton as create, start, stop and destroy events, always after the framework call. On windows
 * that support dark status bars it makes the status bar transparent and switches its icons to
 * dark. wrapIntent builds outgoing intents through RouterHelper.
 */
package com.ximalaya.xmlyeducation.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ximalaya.ting.android.xmlyeducation.basiccore.BaseActivity;
import com.ximalaya.ting.android.xmlyeducation.basiccore.BaseApplication;
import com.ximalaya.ting.android.xmlyeducation.router.RouterHelper;
import com.ximalaya.xmlyeducation.utils.StatusBarUtils;
import com.ximalaya.xmlyeducation.utils.StatusBarIconUtils;

public class BaseNoToolbarLoaderActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BaseApplication.getInstance().onActivityCreate(this);

        // When dark status bars are not supported, the default status bar is left unchanged.
        if (StatusBarUtils.isDarkStatusBarSupported(getWindow())) {
            StatusBarUtils.setTransparentStatusBar(this);
            StatusBarIconUtils.setDarkStatusBar(this);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseApplication.getInstance().onActivityStart(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaseApplication.getInstance().onActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseApplication.getInstance().onActivityDestroy(this);
    }

    @Override
    public Intent wrapIntent(Intent intent) {
        return RouterHelper.buildIntent(this, intent);
    }
}
