/*
 * Binds VideoService the way a client would, turns the returned binder into IVideoManager, and
 * calls init() on it. The check is that init fills VideoConfig's static context and user agent,
 * the latter equal to DeviceInfoUtil.getSystemInfo for the app.
 */
package com.ximalaya.xmlyeducation.service.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ximalaya.ting.android.xmplaysdk.video.VideoConfig;
import com.ximalaya.xmlyeducation.StandIn;
import com.ximalaya.xmlyeducation.utils.DeviceInfoUtil;
import com.ximalaya.xmlyeducation.video.IVideoManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** video-service: a client binds the video service and has it set up the video player. */
@RunWith(RobolectricTestRunner.class)
public class VideoServiceJobTest {
    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    @Test
    public void boundServiceSetsUpTheVideoPlayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final IVideoManager[] manager = {null};
        // BIND_AUTO_CREATE creates the service if it is not running, and the connection callback
        // hands over its binder.
        app.bindService(new Intent(app, VideoService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // asInterface wraps the binder in the IVideoManager interface, and the wrapper is
                // stored in the array so the test body can read it.
                manager[0] = IVideoManager.Stub.asInterface(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // init() may be called only after the connection callback has set the manager.
        StandIn.until(() -> manager[0] != null);
        // Clearing the user agent first means the value asserted below can only have been set by
        // this init() call.
        VideoConfig.userAgent = null;
        manager[0].init();
        assertNotNull(VideoConfig.context);
        assertEquals(DeviceInfoUtil.getSystemInfo(app), VideoConfig.userAgent);
    }
}
