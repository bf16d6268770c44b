/*
 * Builds the route table the router looks paths up in. The constructor loads, by reflection, one
 * collector class per entry in routeModules and lets each fill a single HashMap keyed by path.
 * route and put then read and write that same map.
 */
package com.ximalaya.ting.android.xmlyeducation.router;

import com.ximalaya.ting.android.xmlyeducation.router.annotations.NoProguard;
import com.ximalaya.ting.android.xmlyeducation.router.annotations.RouteHandler;
import com.ximalaya.ting.android.xmlyeducation.router.annotations.RouteMeta;
import com.ximalaya.ting.android.xmlyeducation.router.annotations.RouteCollector;

import java.util.HashMap;
import java.util.Map;

public final class Router$$Handler implements NoProguard, RouteHandler {

    private static final String[] routeModules = {
            "kidapp", 
    };

    private Map<String, RouteMeta> routes;
    private Class defaultActivity;

    public Router$$Handler() {
        this.routes = new HashMap<>();

        for (String module : routeModules) {
            try {
                Class baseType = RouteCollector.class;
                // For module "kidapp" this names Router$$Route$$kidapp; newInstance needs that
                // class to have a public no-argument constructor.
                Class collectorType = Class.forName("com.ximalaya.ting.android.xmlyeducation.router.Router$$Route$$" + module);
                // A class that is found but is not a RouteCollector is skipped here rather than
                // failing at the cast.
                if (baseType.isAssignableFrom(collectorType)) {
                    RouteCollector collector = (RouteCollector) collectorType.newInstance();
                    collector.route(routes);
                }
            } catch (Exception e) {
                // A missing or failing collector is only printed and the loop moves on, so its
                // paths are absent and route returns null for them.
                e.printStackTrace();
            }
        }
    }

    @Override
    public final RouteMeta route(String key) {
        return routes.get(key);
    }

    @Override
    public final void put(RouteMeta meta) {
        // Keys by meta.path, so a later put with the same path replaces the earlier entry,
        // including one a collector added.
        routes.put(meta.path, meta);
    }

    @Override
    public final Class getDefaultActivity() {
        return defaultActivity;
    }

    @Override
    public final String getScheme() {
        return "bily";
    }
}
