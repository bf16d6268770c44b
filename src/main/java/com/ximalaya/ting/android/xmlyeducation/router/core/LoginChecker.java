/*
 * Gives Router the current login state and the intent it opens instead when a login-required route
 * is hit while logged out.
 */
package com.ximalaya.ting.android.xmlyeducation.router.core;

import android.content.Intent;

/**
 * 登录状态检查
 */
public interface LoginChecker {
    boolean isLoggedIn();

    Intent getLoginIntent();
}
