/*
 * Static shortcuts onto the Router singleton: register installs a LoginChecker, navigate asks
 * Router to start an activity for an Intent, buildIntent returns Router.resolveIntent's result,
 * and registerRoute adds a route at run time.
 */
package com.ximalaya.ting.android.xmlyeducation.router;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.ximalaya.ting.android.xmlyeducation.router.core.LoginChecker;
import com.ximalaya.ting.android.xmlyeducation.router.core.Router;

public class RouterHelper {
    public static void register(LoginChecker loginChecker) {
        Router.getInstance().setLoginChecker(loginChecker);
    }

    public static boolean navigate(Context context, Intent uri) {
        // Returns startActivity's boolean unchanged, passing -1 as its third argument.
        return Router.getInstance().startActivity(context, uri, -1);
    }

    public static Intent buildIntent(Context context, Intent uri) {
        return Router.getInstance().resolveIntent(context, uri);
    }

    public static void registerRoute(@NonNull String path, boolean needLogin,
                                     Class target, Class fragment) {
        // Takes path, boolean and two classes in the same order as the RouteMeta constructor calls
        // in Router$$Route$$kidapp.
        Router.getInstance().register(path, needLogin, target, fragment);
    }
}
