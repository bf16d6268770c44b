// Stand-in for the maker's unserved cookie library class cookie.WebCookieManager: the web view
// cookie store (android.webkit.CookieManager) behind one shared instance.
package com.ximalaya.ting.android.cookie;

import android.content.Context;
import android.webkit.CookieManager;

public class WebCookieManager {
    private static WebCookieManager instance;

    private final CookieManager cookieManager;

    private WebCookieManager() {
        cookieManager = CookieManager.getInstance();
    }

    public static synchronized WebCookieManager getInstance(Context context) {
        if (instance == null) {
            instance = new WebCookieManager();
        }
        return instance;
    }

    public void setAcceptCookie(boolean accept) {
        cookieManager.setAcceptCookie(accept);
    }

    public void setCookie(String url, String value) {
        cookieManager.setCookie(url, value);
    }

    public String getCookie(String url) {
        return cookieManager.getCookie(url);
    }

    public void removeAllCookies() {
        cookieManager.removeAllCookies(null);
    }

    /**
     * Writes the cookies to storage, like flush.
     */
    public void sync() {
        cookieManager.flush();
    }

    public void flush() {
        cookieManager.flush();
    }
}
