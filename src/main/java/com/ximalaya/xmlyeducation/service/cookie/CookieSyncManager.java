/*
 * Service-side implementation of ICookieSyncManager that answers reads and writes from this
 * process's WebCookieManager, so clients in other processes share that one cookie store.
 */
package com.ximalaya.xmlyeducation.service.cookie;

import android.os.RemoteException;

import com.ximalaya.ting.android.cookie.WebCookieManager;
import com.ximalaya.ting.android.xmlyeducation.basiccore.BaseApplication;

public class CookieSyncManager extends ICookieSyncManager.Stub {
    private WebCookieManager mCookieManager;

    public CookieSyncManager() {
        mCookieManager = WebCookieManager.getInstance(BaseApplication.getInstance());
    }

    @Override
    public String getCookie(String url) throws RemoteException {
        return mCookieManager.getCookie(url);
    }

    @Deprecated
    @Override
    public void setCookie(String url, String cookies) throws RemoteException {
        // Each write switches acceptance on first, then calls sync and flush after setting the
        // cookie.
        mCookieManager.setAcceptCookie(true);
        mCookieManager.setCookie(url, cookies);
        mCookieManager.sync();
        mCookieManager.flush();
    }
}
