/*
 * Installs components bundled in the app's assets into the file store. Every request runs on one
 * static single-thread executor, so installs never overlap, even across loader instances, and run
 * in submission order. Each install copies the asset package to a temporary zip in the cache
 * directory, hands it to the manager, deletes the zip and reports an error code from
 * LoadedComponent to the listener on the main thread.
 */
package com.ximalaya.ting.android.hybridview.registry.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.component.io.IoUtils;
import com.ximalaya.ting.android.hybridview.registry.ComponentLoadCallbacks;
import com.ximalaya.ting.android.hybridview.registry.ComponentManager;
import com.ximalaya.ting.android.hybridview.registry.ComponentStore;
import com.ximalaya.ting.android.hybridview.util.HandlerUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 把预置在 assets 里的组件包安装到文件存储。在后台线程安装，结果回到主线程。
 */
public class ComponentLoader {
    /**
     * Static and single-threaded, so every instance shares the same one worker.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private Context context;
    private ComponentStore assetStore;
    private ComponentStore fileStore;
    private ComponentManager manager;

    public ComponentLoader(Context context, ComponentStore assetStore, ComponentStore fileStore, ComponentManager manager) {
        this.context = context;
        this.assetStore = assetStore;
        this.fileStore = fileStore;
        this.manager = manager;
    }

    /**
     * 安装所有尚未安装此版本的预置组件
     */
    public void loadAll(final ComponentLoadCallbacks.ComponentLoadListener listener) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                List<Component> comps = assetStore.listComponents();
                // A null list ends the task without any listener call.
                if (comps == null) {
                    return;
                }
                for (Component comp : comps) {
                    // Equality compares id and version, so a component already installed at that
                    // version is skipped; a missing file-store entry never equals, so it is
                    // installed.
                    if (!comp.equals(fileStore.getComponent(comp.getId()))) {
                        install(comp, listener);
                    }
                }
            }
        });
    }

    public void load(final String compName, final ComponentLoadCallbacks.ComponentLoadListener listener) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Component comp = assetStore.getComponent(compName);
                if (comp == null) {
                    // Code 7 tells the listener no bundled package has this name.
                    finish(listener, compName, 7);
                } else {
                    install(comp, listener);
                }
            }
        });
    }

    private void install(Component comp, ComponentLoadCallbacks.ComponentLoadListener listener) {
        // Named by id only; the single worker keeps two installs from writing the same file at
        // once.
        File pkgFile = new File(context.getCacheDir(), comp.getId() + ".zip");
        InputStream in = null;
        OutputStream out = null;
        // Starts as install failure; only a true result from the manager turns it into 0, so any
        // exception also reports 5.
        int errorCode = 5;
        try {
            in = context.getAssets().open(comp.getUrl());
            out = new FileOutputStream(pkgFile);
            IoUtils.copy(in, out);
            // Closed before installing so every byte is on disk when the manager reads the file.
            out.close();
            if (manager.installComponent(pkgFile, comp)) {
                errorCode = 0;
            }
        } catch (Exception e) {
            Log.w("comp_loader", "install preset component " + comp.getId() + " failed", e);
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
            // The temporary zip is removed whether the install worked or not.
            pkgFile.delete();
        }
        finish(listener, comp.getId(), errorCode);
    }

    private void finish(final ComponentLoadCallbacks.ComponentLoadListener listener, final String compName, final int errorCode) {
        // Hands the callback to a handler on the main looper, so the listener runs on the main
        // thread whichever worker produced the result.
        HandlerUtils.post(new Runnable() {
            @Override
            public void run() {
                listener.onFinished(compName, errorCode == 0, new LoadedComponent(errorCode));
            }
        }, new Handler(Looper.getMainLooper()));
    }
}
