/*
 * Takes the final share parameters, starts the share on the selected channel, and routes the
 * result back through shareService. QQ channels go through QqShareHandler, WeChat channels through
 * WeixinShareHelper, and Weibo through a ShareWeiBo activity started from shareService.activity.
 * After a start that does not throw, shareService is registered with its LocalBroadcastManager for
 * all four result actions. A start that throws is reported at once through shareService.onReceive
 * and skips registration; both fields must be set before callback runs.
 */
package com.ximalaya.ting.android.xmlyeducation.sharesdk.shareserviceimpl;

import android.content.Intent;
import android.content.IntentFilter;

import com.ximalaya.ting.android.xmlyeducation.sharesdk.IshareDataModel;
import com.ximalaya.ting.android.xmlyeducation.sharesdk.ShareConstants.ShareChannel;
import com.ximalaya.ting.android.xmlyeducation.sharesdk.ShareConstants.ShareContentType;
import com.ximalaya.ting.android.xmlyeducation.sharesdk.shareappsimpl.QqShareHandler;
import com.ximalaya.ting.android.xmlyeducation.sharesdk.shareappsimpl.ShareWeiBo;
import com.ximalaya.ting.android.xmlyeducation.sharesdk.shareappsimpl.WeixinShareHelper;

import java.util.Map;

class ShareDataListenerImpl implements IshareDataModel.IshareDataListener {

    DefaultShareService shareService;
    ShareChannel channel;

    @Override
    public void callback(Map newParams, ShareContentType shareType) {
        // A null channel returns before any share or registration.
        if (channel == null) return;
        switch (channel) {
            case CHANNEL_QQ:
            case CHANNEL_QQ_ZONE:
                // Reads shareService's context and activity, so a null shareService throws
                // NullPointerException here.
                QqShareHandler qqShareHandler = new QqShareHandler(shareService.context);
                qqShareHandler.setActivity(shareService.activity);
                try {
                    // Exceptions from the QQ share handler are logged and reported to the caller
                    // as an error (status 2, as QqShareHandler.onError sends), and the
                    // registration below is skipped.
                    qqShareHandler.shareToQq(QqShareHandler.buildShareBundle(newParams), channel, shareType);
                } catch (Exception e) {
                    e.printStackTrace();
                    // DefaultShareService maps this synthetic "status" of 2 to onStatus(-1,
                    // message).
                    shareService.onReceive(shareService.context, new Intent(channel.action).putExtra("status", 2).putExtra("msg", e.getMessage()));
                    return;
                }
                break;
            case CHANNEL_WEIXIN:
            case CHANNEL_WEIXIN_GROUP:
                WeixinShareHelper weixinShareHelper = new WeixinShareHelper(shareService.activity);
                try {
                    // The type is always PIC here, so detectContentType never runs on this path
                    // and the message is built from the "img" bitmap.
                    weixinShareHelper.share(WeixinShareHelper.bundleFromMap(newParams), channel, ShareContentType.PIC);
                } catch (Exception e) {
                    // Reported to the caller as an error, with no registration for a result
                    // that will not come.
                    e.printStackTrace();
                    // No "errorCode" extra is set, so DefaultShareService reads -10 and calls
                    // onStatus(-1, message).
                    shareService.onReceive(shareService.context, new Intent(channel.action).putExtra("errStr", e.getMessage()));
                    return;
                }
                break;
            case CHANNEL_WEIBO:
                // Without an activity nothing starts, yet the registration below still happens.
                if (shareService.activity != null) {
                    Intent weiboIntent = new Intent(shareService.activity, ShareWeiBo.class);
                    weiboIntent.putExtras(ShareWeiBo.buildShareBundle(newParams));
                    shareService.activity.startActivity(weiboIntent);
                }
                break;
            default:
                break;
        }
        // Registers only when no filter is pending; DefaultShareService clears intentFilter on
        // each result, so one share yields one registration.
        if (null == shareService.intentFilter) {
            shareService.intentFilter = new IntentFilter();
            shareService.intentFilter.addAction(ShareChannel.CHANNEL_WEIBO.action);
            shareService.intentFilter.addAction(ShareChannel.CHANNEL_WEIXIN.action);
            shareService.intentFilter.addAction(ShareChannel.CHANNEL_QQ.action);
            shareService.intentFilter.addAction(ShareChannel.CHANNEL_QQ_ZONE.action);
            shareService.broadcastManager.registerReceiver(shareService, shareService.intentFilter);
        }
    }

}
