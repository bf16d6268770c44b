/*
 * Holds process-wide static settings (listener, application context, cache name and network
 * client) that are set once through static setters. Only the context is read back:
 * getLocalRepository passes it to LocalRepository.getInstance. setAppContext must therefore run
 * before the first getLocalRepository call, or the repository constructor rejects the null
 * context.
 */
package com.ximalaya.ting.android.clean.manager;

import android.content.Context;

import com.ximalaya.ting.android.clean.listener.RepositoryListener;
import com.ximalaya.ting.android.clean.local.LocalRepository;
import com.ximalaya.ting.android.net.client.http.NetClient;

/**
 * app层，各种基础数据，如 listener context cacheName client
 */
public class AppEnvironment {
    private static RepositoryListener listener;
    private static Context appContext;
    private static String cacheName;
    private static NetClient client;

    public static void setListener(RepositoryListener listener) {
        AppEnvironment.listener = listener;
    }

    public static void setAppContext(Context appContext) {
        AppEnvironment.appContext = appContext;
    }

    public static void setCacheName(String cacheName) {
        AppEnvironment.cacheName = cacheName;
    }

    public static void setClient(NetClient client) {
        AppEnvironment.client = client;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static LocalRepository getLocalRepository(){
        return LocalRepository.getInstance(getAppContext());
    }
}
