/*
 * Declares a single callback that is handed a map from strings to RouteMeta entries.
 */
package com.ximalaya.ting.android.xmlyeducation.router.annotations;

import java.util.Map;

public interface RouteCollector {
    void route(Map<String, RouteMeta> routes);
}
