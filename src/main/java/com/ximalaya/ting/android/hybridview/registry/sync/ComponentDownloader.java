/*
 * Downloads a component package from its url into the cache directory and installs it through the
 * component manager, reporting progress and a LoadedComponent error code to the listener. The busy
 * flag on the Component, set and cleared under a lock on that object, lets only one download per
 * instance run at a time; a second request gets code 6 at once. Work runs on the caller's thread
 * or on a new thread, and the listener is called on whichever thread ran it.
 */
package com.ximalaya.ting.android.hybridview.registry.sync;

import android.text.TextUtils;
import android.util.Log;

import com.ximalaya.ting.android.hybridview.HybridEnv;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.component.io.IoUtils;
import com.ximalaya.ting.android.hybridview.registry.ComponentLoadCallbacks;
import com.ximalaya.ting.android.hybridview.registry.ComponentManager;
import com.ximalaya.ting.android.hybridview.registry.loader.LoadedComponent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * 下载在线组件包（组件描述里的 url）并安装；错误码见 LoadedComponent
 */
public class ComponentDownloader {
    private static final ComponentDownloader INSTANCE = new ComponentDownloader();

    public static ComponentDownloader getInstance() {
        return INSTANCE;
    }

    /**
     * @param async 在新线程里下载，回调也在该线程
     */
    public void download(final Component comp, final ComponentLoadCallbacks.ComponentLoadListener listener, boolean async) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                LoadedComponent result = fetch(comp, listener);
                // Only error code 0 counts as success; every other code is passed through as
                // failure.
                listener.onFinished(comp.getId(), result.getErrorCode() == 0, result);
            }
        };
        if (async) {
            new Thread(task, "comp-download").start();
        } else {
            task.run();
        }
    }

    private LoadedComponent fetch(Component comp, ComponentLoadCallbacks.ComponentLoadListener listener) {
        // No url gives code 7 before busy is touched, so a running download's flag is left alone.
        if (TextUtils.isEmpty(comp.getUrl())) {
            return new LoadedComponent(7);
        }
        // Checking and setting busy under one lock keeps two threads from both seeing it false.
        synchronized (comp) {
            if (comp.isBusy()) {
                return new LoadedComponent(6);
            }
            comp.setBusy(true);
        }
        // Id and version in the name keep packages of different versions apart.
        File pkgFile = new File(HybridEnv.getApplication().getCacheDir(), comp.getId() + "-" + comp.getVersion() + ".zip");
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(comp.getUrl()).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // Any status other than 200 gives code 4; the finally block still cleans up.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return new LoadedComponent(4);
            }
            // -1 when the server sends no length.
            long total = conn.getContentLength();
            in = conn.getInputStream();
            out = new FileOutputStream(pkgFile);
            byte[] buf = new byte[8192];
            long done = 0;
            int lastProgress = -1;
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                done += len;
                // A percentage: with total 200000, after 8192 bytes it is 4, and the listener
                // hears only when it changes. With unknown total it stays -1, equal to the initial
                // lastProgress, so onProgress is never called.
                int progress = total > 0 ? (int) (done * 100 / total) : -1;
                if (progress != lastProgress) {
                    lastProgress = progress;
                    listener.onProgress(comp.getId(), progress, done, total);
                }
            }
            // Closed before installing so the whole package is on disk.
            out.close();
            return new LoadedComponent(ComponentManager.getInstance().installComponent(pkgFile, comp) ? 0 : 5);
        } catch (SocketTimeoutException e) {
            return new LoadedComponent(2);
        } catch (IOException e) {
            Log.w("comp_sync", "download " + comp.getId() + " failed", e);
            // Other I/O errors give code 3, which the codes mark as retryable.
            return new LoadedComponent(3);
        } catch (Exception e) {
            Log.w("comp_sync", "install " + comp.getId() + " failed", e);
            // Any other exception gives code 5.
            return new LoadedComponent(5);
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
            if (conn != null) {
                conn.disconnect();
            }
            // The package is deleted on every path, and busy is cleared so later downloads can
            // start.
            pkgFile.delete();
            synchronized (comp) {
                comp.setBusy(false);
            }
        }
    }
}
