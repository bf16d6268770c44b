/*
 * Binds once per process to the cookie service and hands out its ICookieSyncManager, which is
 * either the local object or a Binder proxy. The constructor starts binding with a fresh one-count
 * latch. onServiceConnected stores the manager and releases the latch, and getSyncManager waits on
 * that latch. If the remote binder dies, the death recipient clears the manager and binds again
 * with a new latch, so later callers wait for the reconnection.
 */
package com.ximalaya.xmlyeducation.service.cookie;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.WorkerThread;

import java.util.concurrent.CountDownLatch;

public class CookieSyncClient {
    private static volatile CookieSyncClient instance;
    private ICookieSyncManager syncManager;
    private Context appContext;
    private CountDownLatch connectedLatch;

    private CookieSyncClient(Context context) {
        appContext = context.getApplicationContext();
        bindService();
    }

    public static CookieSyncClient getInstance(Context context) {
        if (instance == null) {
            synchronized (CookieSyncClient.class) {
                if (instance == null) {
                    instance = new CookieSyncClient(context);
                }
            }
        }
        return instance;
    }

    /**
     * Off the main thread this blocks until the current binding connects or disconnects. On the
     * main thread it never waits, so it can return null before the first connection or after a
     * binder death.
     */
    @WorkerThread
    public ICookieSyncManager getSyncManager() {
        try {
            if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
                connectedLatch.await();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return syncManager;
    }

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            syncManager = ICookieSyncManager.Stub.asInterface(service);
            connectedLatch.countDown();
            try {
                syncManager.asBinder().linkToDeath(deathRecipient, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            connectedLatch.countDown();
        }
    };

    private synchronized void bindService() {
        // Each bind gets a new latch, so waiters block again until this binding reports back.
        // Counting down an already released latch, as onServiceDisconnected may do, has no effect.
        connectedLatch = new CountDownLatch(1);
        Intent intent = new Intent(appContext, CookieSyncService.class);
        appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            // 移除死亡代理
            syncManager.asBinder().unlinkToDeath(this, 0);
            syncManager = null;
            bindService();
        }
    };
}
