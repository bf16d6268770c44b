/*
 * Base activity that lets subclasses replace the intent sent through either startActivityForResult
 * overload and hands runtime-permission results to PermissionHelper. Subclasses must implement
 * wrapIntent; a null return keeps the original intent. A static helper tells whether an activity
 * can still be used.
 */
package com.ximalaya.ting.android.xmlyeducation.basiccore;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.ximalaya.ting.android.permissions.PermissionHelper;
import com.ximalaya.ting.android.permissions.PermissionResultHandler;

public abstract class BaseActivity extends AppCompatActivity implements PermissionResultHandler {

    /**
     * 封装intent，返回null时使用原intent
     */
    public abstract Intent wrapIntent(Intent intent);

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Only these two overloads apply wrapIntent; the requestCode and options pass through
        // unchanged.
        Intent wrappedIntent = wrapIntent(intent);
        super.startActivityForResult(wrappedIntent != null ? wrappedIntent : intent, requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        Intent wrappedIntent = wrapIntent(intent);
        super.startActivityForResult(wrappedIntent != null ? wrappedIntent : intent, requestCode, options);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // PermissionHelper sees the result first, then the superclass receives the same arguments.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionResult(int req_code, int result, Object... objects) {

    }

    public static boolean isActivityAlive(Activity activity) {
        // Alive means non-null, not restricted and not finishing, and from API 17, where
        // isDestroyed exists, also not destroyed. Before API 17 destruction cannot be checked, so
        // a destroyed but non-finishing activity would pass.
        return activity != null && !activity.isRestricted()
                && !activity.isFinishing()
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed());
    }
}
