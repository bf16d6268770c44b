/*
 * Reacts to connectivity broadcasts by pausing or resuming playback and re-enabling the download
 * queue. Each event is compared with the static currentNetType, so repeated broadcasts for the
 * same network do nothing. Wi-Fi resumes playback that failed recently and schedules downloads.
 * Mobile data either goes ahead when the user has accepted it or pauses online playback and shows
 * a warning dialog. Losing the connection resets currentNetType to invalid, so the next connection
 * is always handled.
 */
package com.ximalaya.xmlyeducation.component;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.util.Logger;
import com.ximalaya.ting.android.opensdk.util.NetworkType;
import com.ximalaya.ting.android.opensdk.util.NetworkType.NetWorkType;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.AndroidUtils;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.app.ServiceKeys;
import com.ximalaya.xmlyeducation.service.download.VideoDataFlowGuard;
import com.ximalaya.xmlyeducation.service.download.DownloadQueue;
import com.ximalaya.xmlyeducation.service.record.MainAudioService;

public class NetWorkChangeReceiver extends BroadcastReceiver{
	private final String tag = "NetWorkChangeReceiver";
    private final DownloadQueue networkPolicy;
    /**
     * Static and volatile so every receiver instance shares one view of the last network type
     * handled.
     */
    private static volatile NetWorkType currentNetType = NetWorkType.NETWORKTYPE_INVALID;
	private static long lastMobileTime = 0;

	public NetWorkChangeReceiver() {
		// The download queue is fetched once at construction, so that service must already be
		// registered when the receiver is created.
		networkPolicy = (DownloadQueue)MainApplication.getInstance().getService(ServiceKeys.downloadKey);
	}

	@Override
	public void onReceive(final Context context, Intent intent) {
		Logger.d(tag, "网络发送了变化");
		if (!intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			return;
		}

		boolean success = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetinfo;
		try {
			// If querying the active network fails, the method returns early without changing
			// currentNetType.
			activeNetinfo = connectivityManager.getActiveNetworkInfo();
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}

		if (activeNetinfo != null && activeNetinfo.isAvailable() && activeNetinfo.isConnected()) {
			success = true;

			// This is the same notification that resumeAfterError cancels; it is cleared on every
			// connected event, even when the type has not changed.
			AndroidUtils.cancelNotification(context.getApplicationContext(), 10000);

			// 切网络
			final NetWorkType type = NetworkType.getNetWorkType(context);
			// Same type as last handled: ignored, so a Wi-Fi to Wi-Fi reconnect does not restart
			// playback.
			if (currentNetType == type) {
				return;
			}

			currentNetType = type;
			Logger.d(tag, "网络的状态是  " + type);
			if (type == NetWorkType.NETWORKTYPE_WIFI) {
				// Example: mobile at time t then Wi-Fi at t+30 s resets lastMobileTime to 0; Wi-Fi
				// at t+90 s keeps it.
				if (System.currentTimeMillis() - lastMobileTime < 60 * 1000) { // 1分钟内
					lastMobileTime = 0;
				}

				resumeAfterError(context);

				updateNetworkPolicy(true);
                return;
			}

			if (NetworkType.isConnectMOBILE(context)) {

				lastMobileTime = System.currentTimeMillis();
				final XmPlayerManager playerManager = XmPlayerManager.getInstance(context);
				// Either flag lets downloads run on mobile data, but only the audio service's
				// confirmation also resumes playback and skips the pause below, so video-only
				// permission still pauses online audio.
				if(MainAudioService.getInstance().confirmIgnoreNetwork() || VideoDataFlowGuard.isDataFlowAllowed()){
					updateNetworkPolicy(true);
					if(MainAudioService.getInstance().confirmIgnoreNetwork()){
						resumeAfterError(context);
						return;
					}
				}
				final Activity activity = MainApplication.getInstance().getCurrentActivity();
				// Only online sources are paused; local playback continues. The dialog needs a
				// live foreground activity, but the pause happens even when no dialog can be
				// shown.
				if (playerManager.isPlaying()) {
					if (playerManager.isOnlineSource()) {
						if (AndroidUtils.isAppInForeground(MainApplication.getInstance()) && activity != null && !activity.isFinishing()) {
							// Posted to the main looper, so the dialog is shown after onReceive
							// returns.
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									MainAudioService.getInstance().showMobileDialog(activity);
								}
							});
						}

						playerManager.pause();
					}
				}
			}
		}

		if (!success) {
			Logger.i("NetWorkChangeReceiver", "MyAsyncTask " +
                    "网络无效 ---------- 暂停所有下载---------");

			// The invalid state makes the next connection of any type count as a change.
			currentNetType = NetWorkType.NETWORKTYPE_INVALID;
		}
	}

	private void updateNetworkPolicy(boolean allowed){
        networkPolicy.schedule(allowed);
    }

	private void resumeAfterError(Context context) {
		// Playback restarts only while an error is still showing and happened less than 90 seconds
		// ago; a failure while resetting the error flag is swallowed so play() still runs.
		if (MainAudioService.getInstance().isErrorShowing()
				&& System.currentTimeMillis() - MainAudioService.getInstance().getLastErrorTime() < 90 * 1000) { // 1分半内
			try {
				MainAudioService.getInstance().resertPlayErrorSign();
			} catch (Throwable t) {
				t.printStackTrace();
			}
			AndroidUtils.cancelNotification(context.getApplicationContext(), 10000);

			XmPlayerManager playerManager = XmPlayerManager.getInstance(context);
			playerManager.play();
		}
	}

}
