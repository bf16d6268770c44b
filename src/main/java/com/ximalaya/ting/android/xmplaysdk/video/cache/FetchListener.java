package com.ximalaya.ting.android.xmplaysdk.video.cache;

import com.ximalaya.ting.android.xmplaysdk.video.ChunkData;

/**
 * What a DataFetcher reports while it downloads.
 */
public interface FetchListener {
    void onStart();

    void onStop();

    void onData(ChunkData chunk);

    void onWaitForNetwork();
}
