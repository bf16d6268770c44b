/*
 * Plain holder for one route entry, filled only by its constructor; Router reads the login flag,
 * target activity and fragment from it when it resolves an intent.
 */
package com.ximalaya.ting.android.xmlyeducation.router.annotations;

/**
 * 路由信息
 */

public class RouteMeta {
    // eg：feature/details
    public String path;
    // 是否需要登录才能访问
    public boolean login;
    // 路由目标Activity
    public Class activity;
    // activity中挂的fragment
    public Class fragment;

    public RouteMeta(String path, boolean login, Class activity, Class fragment) {
        this.path = path;
        this.login = login;
        this.activity = activity;
        this.fragment = fragment;
    }
}
