/*
 * A process-wide singleton that data fetchers consult. The mobile-data permission and its request
 * are forwarded to NetworkManager, connectivity changes go out to registered listeners, and a
 * CacheConfig decides which urls are cached. The listener lists are copy-on-write, so they can
 * change during a notification loop, and adding the same listener twice keeps one entry.
 */
package com.ximalaya.ting.android.xmplaysdk.video;

import com.ximalaya.ting.android.xmplaysdk.Logger;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the data fetchers of the video player share: the mobile data permission, connectivity
 * wake-ups, url refresh requests and which urls are cached.
 */
public class VideoPlayManager {
    private static final VideoPlayManager instance = new VideoPlayManager();

    public interface NetworkListener {
        void onConnectivityChanged(boolean available);
    }

    public interface UrlListener {
    }

    public static class CacheConfig {
        /**
         * Streams over http(s) are cached, local files are not.
         */
        public boolean isCacheable(String url) {
            return url != null && (url.startsWith("http://") || url.startsWith("https://"))
                    && VideoConfig.context != null;
        }
    }

    private final CopyOnWriteArrayList<NetworkListener> networkListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<UrlListener> urlListeners = new CopyOnWriteArrayList<>();
    private final CacheConfig cacheConfig = new CacheConfig();

    public static VideoPlayManager getInstance() {
        return instance;
    }

    public void addListener(NetworkListener listener) {
        // Adding a listener that is already registered has no effect.
        networkListeners.addIfAbsent(listener);
    }

    public void removeListener(NetworkListener listener) {
        networkListeners.remove(listener);
    }

    public void addListener(UrlListener listener) {
        urlListeners.addIfAbsent(listener);
    }

    public void removeListener(UrlListener listener) {
        urlListeners.remove(listener);
    }

    public CacheConfig getCacheConfig() {
        return cacheConfig;
    }

    public boolean isMobileDataAllowed() {
        return NetworkManager.getInstance().isAllowUseMobileNetwork();
    }

    public void requestMobileDataPermission() {
        NetworkManager.getInstance().requestMobileNetwork();
    }

    public void requestUrlRefresh(String url) {
        // Only writes a log line, and only while debug logging is on.
        Logger.log("VideoPlayManager", "url refresh requested: " + url);
    }

    /**
     * NetworkManager calls this with true when mobile data is allowed, on that caller's thread.
     */
    void notifyConnectivityChanged(boolean available) {
        for (NetworkListener listener : networkListeners) {
            listener.onConnectivityChanged(available);
        }
    }
}
