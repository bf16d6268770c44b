package com.ximalaya.xmlyeducation.service.router;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmlyeducation.basiccore.BaseApplication;

/**
 * @desc：路由方法类
 */

public class RouteLauncher {

    /**
     * 调用路由服务
     *
     * @param routeRequest 参数类
     */
    public static boolean route(RouteRequest routeRequest) {
        if (routeRequest != null) {
            String url = routeRequest.url;
            // A type that does not match its URL form falls through to return false. For example,
            // type 1 with an xmcampus URL, or type 2 with an https URL.
            if (routeRequest.type == 1 && isHttpUrl(url)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://common_web"));
                intent.putExtra("url", url);
                startIntent(routeRequest, intent);
                return true;
            } else if (routeRequest.type == 2 && isXmcampusScheme(url)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startIntent(routeRequest, intent);
                return true;
            }
        }
        return false;
    }

    private static boolean isXmcampusScheme(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            return "xmcampus".equals(uri.getScheme());
        }
        return false;
    }

    /**
     * Does nothing for a null request; route never passes one, because it has already checked for
     * null.
     */
    private static void startIntent(RouteRequest routeRequest, Intent intent) {
        if (routeRequest != null) {
            if (routeRequest.fragment != null) {
                routeRequest.fragment.startActivity(intent);
            } else if (routeRequest.activity != null) {
                routeRequest.activity.startActivity(intent);
            } else {
                // The application is not an activity, so a start from it needs
                // FLAG_ACTIVITY_NEW_TASK; setFlags replaces any flags already on the intent.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                BaseApplication.getInstance().startActivity(intent);
            }
        }
    }

    private static boolean isHttpUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            return (uri != null && !uri.isOpaque() && ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())));
        }
        return false;
    }

    /**
     * <p/>
     * 参数：fragment activity url type
     */
    public static class RouteRequest {
        public Activity activity;
        public Fragment fragment;
        public String url;
        public int type; // 1: http url ,2 :xmcampus scheme url
    }
}
