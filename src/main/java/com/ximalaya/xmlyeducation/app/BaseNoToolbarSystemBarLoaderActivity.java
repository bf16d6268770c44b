/*
 * Base activity that reports create, resume, pause and destroy to the BaseApplication singleton as
 * create, start, stop and destroy events, each after the framework call, and builds outgoing
 * intents through RouterHelper. Unlike the no-toolbar variant, it leaves the status bar unchanged.
 */
package com.ximalaya.xmlyeducation.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ximalaya.ting.android.xmlyeducation.basiccore.BaseActivity;
import com.ximalaya.ting.android.xmlyeducation.basiccore.BaseApplication;
import com.ximalaya.ting.android.xmlyeducation.router.RouterHelper;

public class BaseNoToolbarSystemBarLoaderActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BaseApplication.getInstance().onActivityCreate(this);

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
