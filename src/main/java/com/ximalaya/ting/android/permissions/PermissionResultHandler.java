/*
 * Gets the outcome: 0 granted, -1 denied, with the call's arguments.
 */
package com.ximalaya.ting.android.permissions;

public interface PermissionResultHandler {
    void onPermissionResult(int requestCode, int resultCode, Object... args);
}
