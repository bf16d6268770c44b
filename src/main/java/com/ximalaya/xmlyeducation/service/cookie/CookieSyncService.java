/*
 * Bound service that hands the same CookieSyncManager binder to each client that binds to it.
 */
package com.ximalaya.xmlyeducation.service.cookie;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class CookieSyncService extends Service {
    private IBinder binder = new CookieSyncManager();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
