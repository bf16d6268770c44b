/*
 * Singleton that turns implicit intents carrying a hierarchical data URI into explicit activity
 * launches, using a RouteHandler table. At construction it tries to load a generated handler class
 * by name, falls back to RouteTable, and caches that handler's scheme and default activity.
 * startActivity first runs resolveIntent, which applies the scheme filter, the interceptor's
 * preprocess, the lookup by URI host, login gating, activity and fragment selection,
 * query-parameter copying and finally postprocess. Login state comes from an optional
 * LoginChecker, and register adds entries to the handler at runtime.
 */
package com.ximalaya.ting.android.xmlyeducation.router.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.ximalaya.ting.android.xmlyeducation.router.annotations.RouteHandler;
import com.ximalaya.ting.android.xmlyeducation.router.annotations.RouteMeta;

import java.util.Set;

/**
 * 简单的路由
 */
public class Router {
    private static final String TAG = "Router";

    private LoginChecker loginChecker;
    private RouteInterceptor interceptor;
    private RouteHandler routeHandler;
    private Class defaultActivity;
    private String scheme;

    /**
     * Any exception while loading or instantiating the class is only logged; it, or a class that
     * is not a RouteHandler, leaves routeHandler null for the fallback below.
     */
    private Router() {
        try {
            Class handlerClass;
            Class<RouteHandler> parent = RouteHandler.class;
            if (parent.isAssignableFrom(handlerClass =
                                                Class.forName("com.ximalaya.ting.android.xmlyeducation.router.Router$$Handler"))) {
                //noinspection unchecked
                routeHandler = (RouteHandler) handlerClass.newInstance();
            }
        } catch (Exception e) {
            Log.e(TAG, "get router fail");
        }
        //没有在注解处理器注册的话，使用默认的
        if (routeHandler == null) {
            routeHandler = new RouteTable();
        }
        // Scheme and default activity are read once here, so later changes inside the handler are
        // not seen.
        scheme = routeHandler.getScheme();
        defaultActivity = routeHandler.getDefaultActivity();
    }

    /**
     * Holder idiom: the Router is built on the first getInstance call, and class initialisation
     * makes that construction happen once across threads.
     */
    private static class RouterHolder {
        private static final Router instance = new Router();
    }

    public static Router getInstance() {
        return RouterHolder.instance;
    }

    /**
     * Returns true once the launch call returns, false for null input or an
     * ActivityNotFoundException. From an Activity it launches for result with requestCode; other
     * contexts get NEW_TASK and no result.
     */
    public boolean startActivity(Context context, Intent intent, int requestCode) {
        if (context == null || intent == null) {
            return false;
        }
        intent = resolveIntent(context, intent);
        // Catches a _login extra set before the call, such as on an explicit intent that
        // resolveIntent leaves alone; when resolveIntent itself finds the user logged out, it
        // already returns the login intent.
        if (intent.getBooleanExtra("_login", false) && loginChecker != null) {
            if (!loginChecker.isLoggedIn()) {
                intent = resolveIntent(context, loginChecker.getLoginIntent());
                // A negative request code makes startActivityForResult act as a plain start, so
                // the login screen returns no result to the caller.
                requestCode = -1;
            }
        }
        try {
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                // A non-activity context needs NEW_TASK to start an activity, otherwise the
                // platform throws.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            return true;
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, e.getMessage());
            return false;
        }
    }

    public Intent resolveIntent(Context context, Intent intent) {
        if (routeHandler != null) {
            //仅仅不为空的隐式跳转需要解析
            if (intent != null && intent.getComponent() == null) {
                Uri uri = intent.getData();
                // Opaque URIs such as "mailto:x" have no host to route by, so both interceptor
                // hooks are skipped too.
                if (uri == null || uri.isOpaque()) {
                    //不符合跳转的scheme
                    return intent;
                }
                // An empty scheme accepts every scheme; otherwise a mismatch skips routing and
                // both interceptor hooks.
                if (!TextUtils.isEmpty(scheme) && !scheme.equals(uri.getScheme())) {
                    return intent;
                }
                //处理拦截
                if (interceptor != null) {
                    // preprocess may swap the intent; later steps change the returned one but
                    // still read the original uri.
                    intent = interceptor.preprocess(context, intent);
                }
                String host = uri.getHost();
                // Only the host is used as the key; an unknown host leaves the intent as it is,
                // apart from the interceptor hooks.
                RouteMeta meta = routeHandler.route(host);
                if (meta != null) {
                    // A route marked login, or a query "_login" that is not "false" or "0", flags
                    // the intent; with no LoginChecker the flag is still set and routing goes on
                    // unguarded.
                    if (meta.login || uri.getBooleanQueryParameter("_login", false)) {
                        intent.putExtra("_login", true);
                        if (loginChecker != null) {
                            if (!loginChecker.isLoggedIn()) {
                                // The login intent is resolved by the same rules and replaces the
                                // routed one, keeping its flags (NEW_TASK from a non-activity
                                // context). The original intent never reaches postprocess.
                                return resolveIntent(context, loginChecker.getLoginIntent().addFlags(intent.getFlags()));
                            }
                        }
                    }
                    // The route's own activity wins, then the handler default; if both are null
                    // the intent stays implicit.
                    Class activity = meta.activity == null ? defaultActivity : meta.activity;
                    if (activity != null) {
                        intent.setClass(context, activity);
                    }
                    if (meta.fragment != null) {
                        // The fragment Class is stored as a Serializable extra for the target
                        // activity to read.
                        intent.putExtra("_fragment", meta.fragment);
                    }
                    //解析参数
                    Set<String> paramNames = uri.getQueryParameterNames();
                    // Every query parameter becomes a String extra, _login included, overwriting
                    // any extra of that name; for a repeated name only the first value is kept.
                    if (paramNames != null) {
                        for (String param : paramNames) {
                            intent.putExtra(param, uri.getQueryParameter(param));
                        }
                    }
                }
                //处理拦截
                if (interceptor != null) {
                    // postprocess runs even when no route matched, as long as the scheme check
                    // passed.
                    intent = interceptor.postprocess(context, intent);
                }
            }
        }
        return intent;
    }

    /**
     * Passing null turns off all login redirection.
     */
    public void setLoginChecker(LoginChecker loginChecker) {
        this.loginChecker = loginChecker;
    }

    /**
     * The first argument is stored as the route path, which lookups compare with the URI host;
     * with RouteTable an equal path replaces the existing entry.
     */
    public void register(String scheme, boolean login, Class activity, Class fragment) {
        routeHandler.put(new RouteMeta(scheme, login, activity, fragment));
    }
}
