/*
 * Sends a share request to QQ or Qzone through the Tencent SDK and reports the outcome as a local
 * broadcast. buildShareBundle turns a share Map into the Bundle that shareToQq reads; shareToQq
 * picks the request type, builds the SDK bundle and registers this object as the listener. An
 * activity must be set via setActivity before shareToQq, and the channel chosen there decides
 * which action the broadcast uses when the SDK later calls onComplete, onError or onCancel.
 */
package com.ximalaya.ting.android.xmlyeducation.sharesdk.shareappsimpl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.AppConfigUtils;
import com.ximalaya.ting.android.xmlyeducation.sharesdk.ShareConstants;

import java.util.Map;

public class QqShareHandler implements IUiListener {

    /**
     * Read once at class load and shared by every instance.
     */
    static final String appId = AppConfigUtils.getQqAppId();
    private Tencent tencent = null;
    private Activity activity;
    private Context context;
    private ShareConstants.ShareChannel channel;

    /**
     * The context kept here is later used by sendResult to reach LocalBroadcastManager.
     */
    public QqShareHandler(Context context) {
        initTencent(context);
        this.context = context;
    }


    /**
     * Each call replaces the previous SDK instance.
     */
    public void initTencent(Context context) {
        tencent = Tencent.createInstance(appId, context);
    }

    public QqShareHandler setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    /**
     * Request type is chosen in this order: an audio URL gives 2; else a local image forces 5 and
     * drops the remote image; else PIC gives 5; else 1. Example: PIC with only imageUrl set gives
     * req 5 and a bundle holding just imageUrl and req_type.
     */
    public void shareToQq(Bundle params, ShareConstants.ShareChannel shareChannel, ShareConstants.ShareContentType shareAction) throws Exception {
        if (activity == null) {
            throw new Exception("get activity first !");
        }

        //默认为图文分享；请求类型：1 图文，2 音频，5 纯图片
        int req;
        if (shareAction == null || ShareConstants.ShareContentType.PIC != shareAction) {
            req = 1;
        } else {
            req = 5;
        }


        String title = params.getString("title");
        String url = params.getString("webUrl");
        String description = params.getString("description");
        String imgUrl = params.getString("imageUrl");
        String imageLocalUrl = params.getString("imageLocalUrl");
        String audioUrl = params.getString("audioDataUrl");
        // Audio is checked before the local image, so with both set the remote imageUrl is kept
        // and req stays 2.
        if (!TextUtils.isEmpty(audioUrl)) {
            req = 2;
        } else if (!TextUtils.isEmpty(imageLocalUrl)) {
            imgUrl = null;
            req = 5;
        }

        Bundle bundle = new Bundle();
        // Pure-image shares omit title, link and summary.
        if (req != 5) {
            bundle.putString("title", title);
            bundle.putString("targetUrl", url);
            bundle.putString("summary", description);
        }
        // Only one image key is sent: the remote URL is preferred and the local path is the
        // fallback.
        if (!TextUtils.isEmpty(imgUrl)) {
            bundle.putString("imageUrl", imgUrl);
        } else if (!TextUtils.isEmpty(imageLocalUrl)) {
            bundle.putString("imageLocalUrl", imageLocalUrl);
        }
        if (req == 2) {//音频
            bundle.putString("audio_url", audioUrl);
        }
        bundle.putInt("req_type", req);

        // Records the channel whose action the result broadcast will use; cflag is only added for
        // Qzone.
        if (ShareConstants.ShareChannel.CHANNEL_QQ.equals(shareChannel)) {
            channel = ShareConstants.ShareChannel.CHANNEL_QQ;
        } else if (ShareConstants.ShareChannel.CHANNEL_QQ_ZONE.equals(shareChannel)) {
            channel = ShareConstants.ShareChannel.CHANNEL_QQ_ZONE;
            bundle.putInt("cflag", 1);//转到空间,设置CFlag
        }
        // The result arrives later through this object's IUiListener methods.
        tencent.shareToQQ(activity, bundle, this);

    }


    // 分享完成
    @Override
    public void onComplete(Object o) {
        // Status codes match ShareCallback.onStatus: 0 success, 1 cancel, 2 failure.
        sendResult(0, "");
    }

    // 分享出错
    @Override
    public void onError(UiError uiError) {
        sendResult(2, uiError.errorMessage);
    }

    // 分享取消
    @Override
    public void onCancel() {
        sendResult(1, "");
    }


    /**
     * The broadcast stays inside the app process; receivers filter on the channel's action and
     * read the status and msg extras.
     */
    private void sendResult(int status, String msg) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);

        Intent intent = new Intent();
        intent.setAction(channel.action);
        intent.putExtra("status", status);
        intent.putExtra("msg", msg);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Copies six fixed keys as strings; absent keys become null entries and a non-String value
     * throws ClassCastException. A null or empty map gives an empty bundle.
     */
    public static Bundle buildShareBundle(Map shareData) {
        Bundle bundle = new Bundle();
        if (shareData == null || shareData.size() == 0) {
            return bundle;
        }
        bundle.putString("title", (String) shareData.get("title"));
        bundle.putString("webUrl", (String) shareData.get("webUrl"));
        bundle.putString("description", (String) shareData.get("description"));
        bundle.putString("imageUrl", (String) shareData.get("imageUrl"));
        bundle.putString("imageLocalUrl", (String) shareData.get("imageLocalUrl"));
        bundle.putString("audioDataUrl", (String) shareData.get("audioDataUrl"));
        return bundle;
    }

}
