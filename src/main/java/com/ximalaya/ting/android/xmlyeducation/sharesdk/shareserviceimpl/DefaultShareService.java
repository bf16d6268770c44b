/*
 * A local broadcast receiver that turns one share result per registration into a call on a
 * ShareCallback. ShareDataListenerImpl registers it for the four channel actions after starting a
 * share, and may also call onReceive directly to report a failure. onReceive unregisters itself
 * and clears intentFilter so that the next share registers again. It then translates the channel's
 * status extras and drops the listener, so each listener receives at most one result.
 */
package com.ximalaya.ting.android.xmlyeducation.sharesdk.shareserviceimpl;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.ximalaya.ting.android.xmlyeducation.sharesdk.ShareConstants;

public class DefaultShareService extends BroadcastReceiver implements ShareConstants {

    /**
     * ShareDataListenerImpl reads context, activity, intentFilter and broadcastManager from these
     * package-visible fields.
     */
    Context context;
    Activity activity;
    IntentFilter intentFilter;
    LocalBroadcastManager broadcastManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Runs before dispatch so that a second broadcast for the same share is not received;
            // exceptions here are printed and dispatch continues.
            broadcastManager.unregisterReceiver(this);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cleared in finally so that ShareDataListenerImpl's null check registers again on the
            // next share.
            intentFilter = null;
        }

        int status;
        String message;
        if (ShareChannel.CHANNEL_QQ.action.equals(intent.getAction())) {
            // QQ, QQ Zone and Weibo use the same codes: -1 reports onStatus(-2), 0 success, 1
            // failure, and anything else, including the -10 default for a missing extra,
            // onStatus(-1).
            status = intent.getIntExtra("status", -10);
            message = intent.getStringExtra("msg");
            if (null != listener) {
                switch (status) {
                    case -1:
                        listener.onStatus(-2, message);
                        break;
                    case 0:
                        listener.onSuccess(message);
                        break;
                    case 1:
                        listener.onFailure(message);
                        break;
                    default:
                        listener.onStatus(-1, message);
                        break;
                }
                listener = null;
            }
        }
        if (ShareChannel.CHANNEL_QQ_ZONE.action.equals(intent.getAction())) {
            status = intent.getIntExtra("status", -10);
            message = intent.getStringExtra("msg");
            if (null != listener) {
                switch (status) {
                    case -1:
                        listener.onStatus(-2, message);
                        break;
                    case 0:
                        listener.onSuccess(message);
                        break;
                    case 1:
                        listener.onFailure(message);
                        break;
                    default:
                        listener.onStatus(-1, message);
                        break;
                }
                listener = null;
            }
        }
        if (ShareChannel.CHANNEL_WEIBO.action.equals(intent.getAction())) {
            status = intent.getIntExtra("status", -10);
            message = intent.getStringExtra("msg");
            if (null != listener) {
                switch (status) {
                    case -1:
                        listener.onStatus(-2, message);
                        break;
                    case 0:
                        listener.onSuccess(message);
                        break;
                    case 1:
                        listener.onFailure(message);
                        break;
                    default:
                        listener.onStatus(-1, message);
                        break;
                }
                listener = null;
            }
        }
        if (ShareChannel.CHANNEL_WEIXIN.action.equals(intent.getAction())) {
            // WeChat's codes differ: -2 is reported as failure, 0 as success, and any other value,
            // such as a missing errorCode read as -10, as onStatus(-1).
            status = intent.getIntExtra("errorCode", -10);
            message = intent.getStringExtra("errStr");
            if (null != listener) {
                switch (status) {
                    case -2:
                        listener.onFailure(message);
                        break;
                    case 0:
                        listener.onSuccess(message);
                        break;
                    default:
                        listener.onStatus(-1, message);
                        break;
                }
                // Cleared after one delivery, so later results for another share find no listener.
                listener = null;
            }
        }
    }

    /**
     * 分享回调
     */
    private ShareCallback listener;

}
