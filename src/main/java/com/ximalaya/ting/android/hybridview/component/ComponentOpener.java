/*
 * Resolves a component id and page name to a page that can be shown, downloading the online
 * version when needed. Every outcome goes through one OpenCallback as an integer result code plus
 * download progress. open tries the sources in order: a debug component, an already loaded
 * component, the file copy compared with the online (static) copy, and then an asset copy fetched
 * into files. Whatever open cannot serve directly goes through loadComponent to downloadComponent,
 * which posts progress and the final result through mainHandler. One open call can produce several
 * callbacks, for example code 512 or code 2 first and the download result later.
 */
package com.ximalaya.ting.android.hybridview.component;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.ximalaya.ting.android.hybridview.HybridEnv;
import com.ximalaya.ting.android.hybridview.HybridInitializer;
import com.ximalaya.ting.android.hybridview.Result;
import com.ximalaya.ting.android.hybridview.registry.ComponentLoadCallbacks;
import com.ximalaya.ting.android.hybridview.registry.ComponentManager;
import com.ximalaya.ting.android.hybridview.registry.sync.ComponentDownloader;
import com.ximalaya.ting.android.hybridview.registry.loader.LoadedComponent;
import com.ximalaya.ting.android.hybridview.util.HandlerUtils;

public class ComponentOpener {
    /**
     * Main-looper handler that the asynchronous download listener posts callbacks through; it is
     * only assigned inside open, which is the only way into the download path.
     */
    private Handler mainHandler;
    /**
     * 打开回调逻辑
     */
    public interface OpenCallback {
        /**
         * progress, currSize and totalSize carry real values only for download progress (code 2);
         * the preliminary code 2 and code 512 calls from open pass 0 for all three, and every
         * other call passes -1.
         */
        void onOpened(Component component, CompPage page, int resultCode, int progress, long currSize, long totalSize);
    }

    /**
     * Singleton holding the debug, loaded, file, static and asset copies of each component that
     * open compares.
     */
    private ComponentManager handlerManager = ComponentManager.getInstance();


    public void open(final String compId, final String pageName, final OpenCallback callback) {
        mainHandler = new Handler(Looper.getMainLooper());
        // An empty or null id or page name is rejected before any lookup or callback.
        if (TextUtils.isEmpty(compId) || TextUtils.isEmpty(pageName)) {
            throw new IllegalArgumentException("compid or comppage is null");
        }
        // In debug mode a registered debug component wins over every other source and is returned
        // with code 1, whatever its page lookup yields.
        if (HybridEnv.isDebug()) {
            Component debugComp = handlerManager.getDebugComponent(compId);
            if (debugComp != null) {
                callback.onOpened(debugComp, debugComp.getPage(pageName), 1, -1, -1, -1);
                return;
            }
        }
        // All three copies are read before branching so the on-disk copy can be compared with the
        // online one and the asset copy used as a last local source.
        Component fileComp = handlerManager.getFileComponent(compId);
        Component staticComp = handlerManager.getStaticComponent(compId);
        Component assetsComp = handlerManager.getAssetComponent(compId);
        // 可用的历史版本，下载失败时回退使用
        Component historyComp = null;
        CompPage historyPage = null;
        // A loaded component is served at once when its page exists and both pass their checks. A
        // missing page ends with code 8. A failed check deletes the component and falls through to
        // a download with no history fallback.
        if (handlerManager.hasComponent(compId)) {
            Log.i("srcomp", "组件已经打开过!");
            Component loadedComp = handlerManager.getComponent(compId);
            CompPage loadedPage = loadedComp.getPage(pageName);
            if (loadedPage == null) {
                Log.i("srcomp", "page 页面丢失!");
                callback.onOpened(loadedComp, loadedPage, 8, -1, -1, -1);
                return;
            }
            if (loadedPage.isAvailable() && loadedComp.isValid()) {
                Log.i("srcomp", "page 页面存在直接进入！");
                callback.onOpened(loadedComp, loadedPage, 1, -1, -1, -1);
                return;
            }
            Log.i("srcomp", "page或者comp 文件损坏了，删除本地组件，重新下载组件包！");
            // 文件校验没通过再删除本地组件
            handlerManager.deleteComponent(compId);
        } else {
            // Example: an online copy exists and differs from the file copy, the file copy is
            // valid with an available page, and the online copy is not busy. The caller first gets
            // code 512 with the old page, then the download runs with that page kept as a
            // fallback. A missing file page, no file copy or a busy online copy sends code 2 first
            // instead. A file copy that fails its checks sends nothing here.
            if (staticComp != null && (!staticComp.equals(fileComp))) { // 存在有在线版本，但是本地无此版本
                if (fileComp != null && !staticComp.isBusy()) { // 检查当前版本是否可用
                    CompPage fileCompPage = fileComp.getPage(pageName);
                    if (fileCompPage == null) {
                        callback.onOpened(null, null, 2, 0, 0, 0); // 当前版本page不存在，先下载此组件最新版
                    } else if (fileComp.isValid() && fileCompPage.isAvailable()) { // 当前版本可用，先进入历史版本
                        Log.i("srcomp", "有历史版本可以直接进入历史版本!");
                        callback.onOpened(fileComp, fileCompPage, 512, 0, 0, 0);
                        historyComp = fileComp;
                        historyPage = fileCompPage;
                    }
                } else { // 本地无此版本或在线版本正在同步中
                    callback.onOpened(null, null, 2, 0, 0, 0);
                }
            } else if (fileComp != null) {
                Log.i("srcomp", "组件没有打开过且没有正在同步操作!");
                CompPage fileCompPage = fileComp.getPage(pageName);
                if (fileCompPage == null) {  // 没有正在下载 组件本地存在但page不存在也要删除
                    Log.i("srcomp", "组件没有打开过 组件本地存在，page丢失,删除组件包重新下载");
                    handlerManager.deleteComponent(compId);
                } else if (fileCompPage.isAvailable() && fileComp.isValid()) { // page和comp本地存在且可用
                    Log.i("srcomp", "组件本地存在，直接进入组件" + fileCompPage.getName());
                    handlerManager.loadComponent(compId);
                    callback.onOpened(fileComp, fileCompPage, 1, -1, -1, -1);
                    return;
                } else {  // 文件损坏重新下载
                    Log.i("srcomp", "page或者comp 文件损坏了，删除本地组件，重新下载组件包！");
                    handlerManager.deleteComponent(compId);
                }
            } else if (null != assetsComp) {
                ComponentManager.getInstance().fetchComponents(compId, new ComponentLoadCallbacks.ComponentLoadListener() {
                    @Override
                    public void onFinished(String compId, boolean success, LoadedComponent comp) {
                        if (success) {
                            Component fileComp1 = handlerManager.getFileComponent(compId);
                            if (fileComp1 != null) {
                                CompPage tempPage = fileComp1.getPage(pageName);
                                if (tempPage != null && tempPage.isAvailable()) {
                                    handlerManager.loadComponent(compId);
                                    callback.onOpened(fileComp1, tempPage, 1, -1, -1, -1);
                                    return;
                                }
                            }
                        }
                        loadComponent(compId, pageName, callback, null, null);
                    }

                    // Progress of the asset fetch is not passed on to the caller.
                    @Override
                    public void onProgress(String compId, int progress, long currSize, long totalSize) {

                    }
                });
                return;
            }
        }
        // Common tail for every path that did not return; historyComp and historyPage are non-null
        // only after code 512 was sent.
        loadComponent(compId, pageName, callback, historyComp, historyPage);
    }

    /**
     * 加载组件逻辑-- 同步--异步--错误等等逻辑
     */
    private void loadComponent(final String compId, final String pageName, final OpenCallback callback,
                               final Component localComp, final CompPage localPage) {
        // 组件同步
        Component comp = ComponentManager.getInstance().getStaticComponent(compId);
        // The else branch reports code 32 because there is no online version.
        if (comp != null) {
            // Either branch finishes the request: the download reports later through mainHandler,
            // while code 32 is sent at once.
            downloadComponent(compId, pageName, callback, localComp, localPage);
        } else {
            // 找不到要同步的组件包
            callback.onOpened(null, null, 32, -1, -1, -1);
        }
    }

    /**
     * 如果有在线版本需要下载或者覆盖本地版本,都用这一段下载
     */
    private void downloadComponent(final String compId, final String pageName, final OpenCallback callback,
                                   final Component localComp, final CompPage localPage) {
        Component comp = ComponentManager.getInstance().getStaticComponent(compId); // 有在线最新版本
        if (comp == null) {
            callback.onOpened(null, null, 32, -1, -1, -1);
        }
        // 同步下载新版本组件文件
        ComponentDownloader.getInstance().download(comp, new ComponentLoadCallbacks.ComponentLoadListener() {
            @Override
            public void onFinished(final String compId, boolean success, final LoadedComponent comp) {
                // On success the freshly written file copy is looked up again instead of using the
                // LoadedComponent. No file copy gives code 256, no page gives code 8, and
                // otherwise the component is loaded into the manager before code 1 is posted.
                if (success) {
                    final Component component = handlerManager.getFileComponent(compId);
                    if (null == component) { // 下载成功 但未找到组件
                        Log.i("srcomp", "同步完成,返回成功，但未找到组件包");
                        HandlerUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onOpened(null, null, 256, -1, -1, -1);
                            }
                        }, mainHandler);
                    } else {
                        final CompPage page = component.getPage(pageName);
                        if (page == null) { // 存在组件但page丢失
                            Log.i("srcomp", "同步完成,page 丢失");
                            HandlerUtils.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onOpened(null, null, 8, -1, -1, -1);
                                }
                            }, mainHandler);
                        } else { // 下载和校验组件page 正常情况
                            Log.i("srcomp", "同步完成,page 正常");
                            // Loading runs before the callback is posted, so the component is
                            // already registered when the caller sees code 1.
                            handlerManager.loadComponent(compId);
                            HandlerUtils.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onOpened(component, page, 1, -1, -1, -1);
                                }
                            }, mainHandler);
                        }
                    }
                } else {
                    HandlerUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            // 下载失败，检查本地组件是否可用
                            int resultCode;
                            // comp here is the LoadedComponent passed to onFinished, not the
                            // online Component of the enclosing method. Its error code is mapped
                            // to the caller's code, with unknown values becoming 256; for example
                            // error 5 gives 4096 and error 7 gives 32.
                            switch (comp.getErrorCode()) {
                                case 2:
                                    resultCode = 1024;
                                    break;
                                case 3:
                                    Log.i("srcomp", "同步失败了，准备重试");
                                    resultCode = 16384;
                                    break;
                                case 4:
                                case 5:
                                    Log.i("srcomp", "同步失败了");
                                    resultCode = 4096;
                                    break;
                                case 6:
                                    resultCode = 64;
                                    break;
                                case 7:
                                    resultCode = 32;
                                    break;
                                default:
                                    Log.i("srcomp", "同步失败了 default");
                                    resultCode = 256;
                                    break;
                            }

                            // 本地版本可用时回退到本地版本
                            if (resultCode != 16384 && localComp != null && localPage != null
                                    && localComp.isValid() && localPage.isAvailable()) {
                                callback.onOpened(localComp, localPage, 32768, -1, -1, -1);
                            } else {
                                callback.onOpened(null, null, resultCode, -1, -1, -1);
                            }
                        }
                    }, mainHandler);
                }
            }

            @Override
            public void onProgress(final String compId, final int progress, final long currSize, final long totalSize) {

                Log.i("srcomp", "compId: " + compId + " 进度同步: progress:" + progress + " totalBytes:" + totalSize);
                // Each progress step is posted as a separate code 2 call with the byte counts, so
                // the caller may get many of these before the final result.
                HandlerUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onOpened(null, null, 2, progress, currSize, totalSize);
                    }
                }, mainHandler);
            }
        }, true);
    }

}
