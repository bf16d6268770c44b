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

    private final CopyOnWriteArrayList<NetworkListener> listeners = new CopyOnWriteArrayList<>();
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

    public void setAllowUseMobileNetwork(boolean allow) {
        allowUseMobileNetwork = allow;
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
