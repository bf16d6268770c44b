// Stand-in for the audio player SDK's business hooks (com.ximalaya.ting.android.opensdk, not served).
package com.ximalaya.ting.android.opensdk.player.service;

import com.ximalaya.ting.android.opensdk.model.track.Track;

public interface IXmCommonBusinessHandle {
    void closeApp();

    void isOldTrackDownload(Track track);

    String getDownloadPlayPath(Track track);
}
