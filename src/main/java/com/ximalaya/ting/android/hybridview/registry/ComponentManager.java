/*
 * A lazily created process-wide singleton that tracks hybrid components by name across several
 * stores and an in-memory registry. Lookups go to the registry of loaded components, a
 * database-backed file store, a memory store, preset assets or, when HybridEnv.isDebug() is true,
 * a debug store. loadComponent reads from the file store and registers the result. Loading and
 * installing are handed to ComponentLoader and ComponentInstaller, which receive this manager and
 * the stores. Views are tracked through the registry, which empties its components once no view
 * remains.
 */
package com.ximalaya.ting.android.hybridview.registry;

import android.content.Context;
import android.text.TextUtils;

import com.ximalaya.ting.android.hybridview.HybridEnv;
import com.ximalaya.ting.android.hybridview.HybridView;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.cache.DatabaseComponentCache;
import com.ximalaya.ting.android.hybridview.cache.DebugComponentCache;
import com.ximalaya.ting.android.hybridview.cache.MemoryComponentStore;
import com.ximalaya.ting.android.hybridview.cache.PresetComponentStore;
import com.ximalaya.ting.android.hybridview.registry.loader.ComponentInstaller;
import com.ximalaya.ting.android.hybridview.registry.loader.ComponentLoader;
import com.ximalaya.ting.android.hybridview.registry.loader.LoadedComponent;

import java.io.File;

public class ComponentManager {

    private Context appContext;

    private ComponentStore fileStore;

    private ComponentStore staticStore;

    private  ComponentStore assetStore;

    private ComponentStore debugStore;

    private ComponentRegistry registry;

    private String externalDir;

    private String internalDir;

    /**
     * It is set by preloadComponents and never reset in this class, so every call after the first
     * returns at once.
     */
    private volatile boolean loading;

    private static class InstanceHolder {
        private static final ComponentManager INSTANCE = new ComponentManager();
    }

    public static ComponentManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The constructor dereferences HybridEnv.getApplication(), so that must return a context
     * before the first getInstance call.
     */
    private ComponentManager() {
        appContext = HybridEnv.getApplication();
        // Component directories are named comps, one under the external app files directory and
        // one under the internal files directory.
        externalDir = new File(appContext.getExternalFilesDir(null), "comps").getAbsolutePath();
        internalDir = appContext.getFileStreamPath("comps").getAbsolutePath();
        this.fileStore = new DatabaseComponentCache(appContext);
        staticStore = new MemoryComponentStore();
        assetStore = new PresetComponentStore(appContext);
        registry = new ComponentRegistry();
    }

    public String getExternalDir() {
        return externalDir;
    }

    public String getInternalDir() {
        return internalDir;
    }

    public String getDebugDir() {
        // Returns null outside debug mode; otherwise a debug/comps path under the external cache
        // directory.
        return HybridEnv.isDebug() ? appContext.getExternalCacheDir().getAbsolutePath() + File.separator + "debug" + File.separator + "comps" : null;
    }

    public boolean hasComponent(String compName) {
        return registry.hasComponent(compName);
    }

    public Component getComponent(String compName) {
        return registry.getComponent(compName);
    }

    public Component loadComponent(String compName) {
        if(TextUtils.isEmpty(compName)) {
            return null;
        }
        // An empty name returns null without touching the store. A store miss also yields null,
        // because registerComponent ignores null.
        return registerComponent(fileStore.getComponent(compName));
    }

    protected Component registerComponent(Component component) {
        if(component == null) {
            return null;
        }
        // The registry keys by component id, so this replaces any entry with the same id. A
        // component with an empty id is not stored but is still returned.
        registry.addComponent(component);
        return component;
    }

    public Component removeComponent(String compName) {
        return registry.removeComponent(compName);
    }

    public Component getFileComponent(String compName) {
        return fileStore.getComponent(compName);
    }

    public boolean deleteComponent(String compName) {
        if(TextUtils.isEmpty(compName)) {
            return false;
        }
        // The in-memory entry is dropped first; the return value reflects only the file store
        // deletion.
        removeComponent(compName);
        return fileStore.deleteComponentByName(compName);
    }

    public Component getStaticComponent(String compName) {
        return staticStore.getComponent(compName);
    }

    public Component getAssetComponent(String compName) {
        return assetStore.getComponent(compName);
    }

    public Component getDebugComponent(String compName) {
        if(HybridEnv.isDebug()) {
            // The debug store is created on first use, and only while debug mode is on.
            if(debugStore == null) {
                debugStore = new DebugComponentCache();
            }
            return debugStore.getComponent(compName);
        }
        return null;
    }

    public void preloadComponents() {
        if(loading) {
            return;
        }
        loading = true;
        ComponentLoader classicLoader = new ComponentLoader(appContext, assetStore, fileStore, this);
        // The listener callbacks are empty, so preload progress and results are not reported to
        // any caller.
        classicLoader.loadAll(new ComponentLoadCallbacks.ComponentLoadListener() {
            @Override
            public void onProgress(String compName, int progress, long alreadyDownload, long fileSize) {

            }

            @Override
            public void onFinished(String compName, boolean success, LoadedComponent result) {

            }
        });
    }

    public void fetchComponents(String compName, ComponentLoadCallbacks.ComponentLoadListener listener) {
        // Each fetch creates a new loader and forwards the caller's listener to it.
        ComponentLoader classicLoader = new ComponentLoader(appContext, assetStore, fileStore, this);
        classicLoader.load(compName, listener);
    }

    public void evictFileComponent(Component component) {
        // A null component or store returns without doing anything. Otherwise the file store is
        // cast to DatabaseComponentCache to save the component's record.
        if(component == null || fileStore == null) {
            return;
        }
        ((DatabaseComponentCache) fileStore).saveComponentRecord(component);
    }

    public boolean installComponent(File pkgFile, Component component) throws Exception {
        ComponentInstaller instaler = new ComponentInstaller(HybridEnv.getApplication(), this);
        // The component is saved to the file store only after install succeeds, and complete runs
        // only when both steps succeed. An exception from either step propagates to the caller.
        if(instaler.install(pkgFile, component) && fileStore.saveComponent(component)) {
            instaler.complete(component);
            return true;
        }
        return false;
    }

    public boolean removeFileComponent(Component component) {
        return fileStore != null ? fileStore.deleteComponent(component) : false;
    }

    public void addView(HybridView hybridView) {
        registry.addView(hybridView);
    }

    public void removeView(HybridView hybridView) {
        registry.removeView(hybridView);
    }

    // Looks in the static store first, then falls back to the preset assets.
    public String getComponentPath(String componentId) {
        if(!TextUtils.isEmpty(componentId)) {
            Component component = staticStore.getComponent(componentId);
            String realBasePath = component == null ? null : component.getRealBasePath();
            // An empty base path from the static store also falls back to the assets, not only a
            // missing component.
            if(TextUtils.isEmpty(realBasePath)) {
                component = assetStore.getComponent(componentId);
                realBasePath = component == null ? null : component.getRealBasePath();
            }
            return realBasePath;
        }
        return null;
    }
}
