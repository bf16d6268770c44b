/*
 * Bound service whose IVideoManager binder sets up the video player through its init call. Each
 * bind returns the one binder created with the service.
 */
package com.ximalaya.xmlyeducation.service.video;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.ximalaya.ting.android.xmplaysdk.video.VideoPlayerHelper;
import com.ximalaya.xmlyeducation.utils.DeviceInfoUtil;
import com.ximalaya.xmlyeducation.video.IVideoManager;

/**
 * @desc：视频播放业务后台服务
 */

public class VideoService extends Service{
    private IBinder binder = new IVideoManager.Stub() {
        @Override
        public void init() throws RemoteException {
            // Uses the service as context plus the device's system info; for a cross-process
            // caller this runs on a binder thread.
            VideoPlayerHelper.init(VideoService.this, DeviceInfoUtil.getSystemInfo(VideoService.this));
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }
}
