/*
 * Holds a process-wide, in-memory switch for using mobile data on video screens. Unlike the stored
 * setting in ConfigServiceClient, it starts false in each process and is never saved. showDialog
 * asks the user and sets the switch before running the caller's positive action.
 */
package com.ximalaya.xmlyeducation.service.download;

import android.app.Activity;
import android.view.View;

import com.ximalaya.ting.android.xmlyeducation.basiccore.BaseApplication;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.NetworkMonitor;
import com.ximalaya.xmlyeducation.widgets.CustomDialog;

/**
 * The video screens' own mobile-data switch: allowed on wifi, or once the user said yes (or the
 * player asked to keep going) until it is taken back.
 */
public class VideoDataFlowGuard {
    /**
     * Static and not persisted, so it resets to false when the process restarts.
     */
    private static boolean dataFlowAllowed;

    /**
     * Wifi is checked on every call. Example: the flag is false and the phone is on mobile, so the
     * result is false; switch to wifi and it is true with the flag unchanged.
     */
    public static boolean isDataFlowAllowed() {
        return dataFlowAllowed || NetworkMonitor.getInstance(BaseApplication.getInstance()).getNetworkType()
                == NetworkMonitor.ConnectionType.NETWORKTYPE_WIFI.getValue();
    }

    public static void allowDataFlow() {
        dataFlowAllowed = true;
    }

    public static void disallowDataFlow() {
        dataFlowAllowed = false;
    }

    /**
     * @param type 播放 10001, 下载 10002
     */
    public static void showDialog(Activity activity, int type, final View.OnClickListener positiveClick, View.OnClickListener negativeClick) {
        // Any type other than 10001 or 10002 leaves the action word empty, so the title and
        // buttons carry no verb.
        String pattern = type == 10001 ? "播放" : type == 10002 ? "下载" : "";
        new CustomDialog.DialogBuilder(activity)
                .setTitle("提醒")
                .setMessage("非wifi环境" + pattern + "会占用网络流量，是否继续？")
                .setPositiveButton("继续" + pattern, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The switch is set before the caller's listener runs, so a check inside
                        // that listener already passes. The negative button leaves the switch as
                        // it was.
                        allowDataFlow();
                        if (positiveClick != null) {
                            positiveClick.onClick(v);
                        }
                    }
                })
                .setNegativeButton("取消" + pattern, negativeClick)
                .show();
    }
}
