/*
 * Contract for a route table: look up and store RouteMeta entries, and supply a scheme and
 * fallback activity for Router.
 */
package com.ximalaya.ting.android.xmlyeducation.router.annotations;

/**
 * 调度表结构
 */
public interface RouteHandler {
    RouteMeta route(String code);

    void put(RouteMeta meta);

    Class getDefaultActivity();

    String getScheme();
}
