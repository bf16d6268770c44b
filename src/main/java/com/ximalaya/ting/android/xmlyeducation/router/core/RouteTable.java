/*
 * In-memory RouteHandler backed by a HashMap keyed by path; Router falls back to it when no
 * generated handler class can be loaded.
 */
package com.ximalaya.ting.android.xmlyeducation.router.core;

import com.ximalaya.ting.android.xmlyeducation.router.annotations.RouteHandler;
import com.ximalaya.ting.android.xmlyeducation.router.annotations.RouteMeta;

import java.util.HashMap;

/**
 * 默认的Handler，规定路由scheme为空，默认路由目标为空
 */
public class RouteTable implements RouteHandler {
    private HashMap<String, RouteMeta> routes = new HashMap<>();

    @Override
    public RouteMeta route(String scheme) {
        // Router passes the URI host here, so an entry only matches when its path equals that
        // host.
        return routes.get(scheme);
    }

    @Override
    public void put(RouteMeta meta) {
        // A later entry with the same path replaces the earlier one.
        routes.put(meta.path, meta);
    }

    @Override
    public Class getDefaultActivity() {
        // Null means routes without their own activity leave the intent's target untouched.
        return null;
    }

    @Override
    public String getScheme() {
        // An empty scheme makes Router accept data URIs of any scheme.
        return "";
    }
}
