/*
 * Hooks Router calls on an implicit intent: preprocess before the route lookup, postprocess after
 * routing; each returns the intent used from then on.
 */
package com.ximalaya.ting.android.xmlyeducation.router.core;

import android.content.Context;
import android.content.Intent;

public interface RouteInterceptor {
    Intent preprocess(Context context, Intent intent);

    Intent postprocess(Context context, Intent intent);
}
