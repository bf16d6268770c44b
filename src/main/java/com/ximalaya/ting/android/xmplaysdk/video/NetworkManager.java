package com.ximalaya.ting.android.xmplaysdk.video;

import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Whether video may be streamed over mobile data, the controllers to ask when it is not yet
 * allowed, and the directory of the video cache.
 */
public class NetworkManager {
    private static final NetworkManager instance = new NetworkManager();

    public interface NetworkListener {
        /**
         * Streaming needs mobile data that is not allowed yet. Called off the main thread.
         */
        void checkMobileNetworkPlay();
    }

    /**
     * Told each time mobile-data streaming is allowed or withdrawn, so the host can keep the choice.
     */
    public interface Listener {
        void showKeepAwake(boolean allow);
    }

    private final CopyOnWriteArrayList<NetworkListener> listeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<Listener> hostListeners = new CopyOnWriteArrayList<>();
    private volatile boolean allowUseMobileNetwork;

    public static NetworkManager getInstance() {
        return instance;
    }

    public void addListener(NetworkListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(NetworkListener listener) {
        listeners.remove(listener);
    }

    public void addListener(Listener listener) {
        hostListeners.addIfAbsent(listener);
    }

    public void removeListener(Listener listener) {
        hostListeners.remove(listener);
    }

    public void setAllowUseMobileNetwork(boolean allow) {
        allowUseMobileNetwork = allow;
        for (Listener listener : hostListeners) {
            listener.showKeepAwake(allow);
        }
        if (allow) {
            VideoPlayManager.getInstance().notifyConnectivityChanged(true);
        }
    }

    boolean isAllowUseMobileNetwork() {
        return allowUseMobileNetwork;
    }

    void requestMobileNetwork() {
        for (NetworkListener listener : listeners) {
            listener.checkMobileNetworkPlay();
        }
    }

    public File getCacheDir() {
        File dir = new File(VideoConfig.context.getCacheDir(), "video_cache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
