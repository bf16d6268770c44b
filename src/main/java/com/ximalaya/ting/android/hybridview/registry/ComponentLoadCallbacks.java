/*
 * Holds the listener type through which component loading reports download progress, then success
 * and the loaded component.
 */
package com.ximalaya.ting.android.hybridview.registry;

import com.ximalaya.ting.android.hybridview.registry.loader.LoadedComponent;

public interface ComponentLoadCallbacks {

    public interface ComponentLoadListener {

        void onProgress(String compName, int code, long downloaded, long total);

        void onFinished(String compName, boolean success, LoadedComponent comp);

    }

}
