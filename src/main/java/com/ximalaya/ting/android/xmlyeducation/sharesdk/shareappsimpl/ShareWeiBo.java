/*
 * Activity that shares one message to Weibo through the Weibo SDK and closes once a result is
 * known. onCreate reads the extras built by buildShareBundle, registers the SDK and sends a
 * multi-part message with optional text, image and webpage parts. The SDK reports back through
 * onNewIntent, which hands the intent to doResultIntent and so to the WbShareCallback methods;
 * each of them shows a toast, broadcasts a status under the Weibo channel action and finishes. If
 * the activity resumes without a result intent, the pause/resume flag treats the share as
 * cancelled.
 */
package com.ximalaya.ting.android.xmlyeducation.sharesdk.shareappsimpl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.BitmapUtils;
import com.ximalaya.ting.android.xmlyeducation.sharesdk.R;
import com.ximalaya.ting.android.xmlyeducation.sharesdk.ShareConstants;

import java.util.Map;

public class ShareWeiBo extends FragmentActivity implements WbShareCallback {
    /**
     * Created in initSdk, which must run before sendShare or onNewIntent use it.
     */
    private WbShareHandler shareAPI;

    /**
     * 为 true 时在 onResume 中结束页面
     */
    private boolean pendingFinish;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SDK setup must come before sendShare, which calls shareMessage on shareAPI.
        initSdk(getApplication());

        Bundle bundle = getIntent().getExtras();
        String title = bundle.getString("title", "");
        String webUrl = bundle.getString("webUrl", "");
        String description = bundle.getString("description", "");
        String text = bundle.getString("text", "");
        Bitmap img = bundle.getParcelable("img");
        // description is passed both as the description and as the thumurl argument, which ends up
        // as the webpage defaultText.
        sendShare(img, text, description, webUrl, description, title);
    }

    /**
     * 初始化SDK
     */
    public void initSdk(Context context) {
        shareAPI = new WbShareHandler(this);
        //注册到微博客户端
        shareAPI.registerApp();
    }

    /**
     * 发送分享请求
     */
    private void sendShare(@Nullable Bitmap img, final String text, String description, String webUrl, String thumurl, String thumtitle) {
        // Text and image parts are independent; the webpage part is added when any of title,
        // description or link is non-empty.
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();//初始化微博的分享消息
        if (!TextUtils.isEmpty(text)) {
            weiboMessage.textObject = buildTextObject(text);
        }
        if (img != null) {
            weiboMessage.imageObject = buildImageObject(img);
        }
        if (!TextUtils.isEmpty(thumtitle) || !TextUtils.isEmpty(description) || !TextUtils.isEmpty(webUrl)) {
            byte[] thumData = null;
            // Thumbnail bytes come from a bundled drawable only when no image was shared; with an
            // image given, thumData stays null and the webpage part has no thumbnail.
            if (img == null) {
                img = BitmapFactory.decodeResource(getResources(), R.drawable.news_ximalaya);
                thumData = BitmapUtils.compressToBytes(img);
            }
            weiboMessage.mediaObject = buildWebpageObject(thumData, description, webUrl, thumurl, thumtitle);
        }

        shareAPI.shareMessage(weiboMessage, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause set the flag when the share UI took over; still finding it set here means no
        // result intent came back through onNewIntent, so the share counts as cancelled.
        if (pendingFinish) {
            pendingFinish = false;
            onWbShareCancel();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set on every pause, including the hand-off to the Weibo client.
        pendingFinish = true;
    }

    /**
     * 分享结果通过 onNewIntent 回调，交给 SDK 处理
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Cleared before dispatch so the onResume that follows does not also report a cancel.
        pendingFinish = false;
        // The SDK parses the result and calls one of the onWbShare methods below.
        shareAPI.doResultIntent(intent, this);
    }

    /**
     * 创建文本消息对象。
     *
     * @return 文本消息对象。
     */
    private TextObject buildTextObject(String text) {
        TextObject textObject = new TextObject();
        textObject.text = text;
        return textObject;
    }

    /**
     * 创建图片消息对象。
     *
     * @return 图片消息对象。
     */
    private ImageObject buildImageObject(Bitmap bitmap) {
        ImageObject imageObject = new ImageObject();
        // sendShare only calls this with a non-null bitmap, so the check matters only for other
        // callers.
        if (bitmap != null) {
            imageObject.setImageObject(bitmap);
        }
        return imageObject;
    }

    /**
     * 创建多媒体（网页）消息对象。
     *
     * @return 多媒体（网页）消息对象。
     */
    private WebpageObject buildWebpageObject(byte[] imgData, String description, String webUrl, String albumurl,
                                             String albumname) {
        WebpageObject mediaObject = new WebpageObject();
        // Each message gets a fresh GUID as its identifier.
        mediaObject.identify = Utility.generateGUID();
        if (!TextUtils.isEmpty(albumname)) {
            mediaObject.title = albumname;
        }
        if (!TextUtils.isEmpty(description)) {
            mediaObject.description = description;
        }
        if (imgData != null) {
            mediaObject.thumbData = imgData;
        }

        if (!TextUtils.isEmpty(webUrl)) {
            mediaObject.actionUrl = webUrl;
        }

        if (!TextUtils.isEmpty(albumurl)) {
            // defaultText receives the thumurl argument, which onCreate fills with the
            // description.
            mediaObject.defaultText = albumurl;
        }
        return mediaObject;
    }


    /**
     * Status values follow ShareCallback: 0 success, 1 cancel, 2 failure; receivers filter on the
     * Weibo channel action.
     */
    private void sendResult(int status, String msg) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);

        Intent intent = new Intent();
        intent.setAction(ShareConstants.ShareChannel.CHANNEL_WEIBO.action);
        intent.putExtra("status", status);
        intent.putExtra("msg", msg);
        localBroadcastManager.sendBroadcast(intent);
    }

    // 分享成功
    @Override
    public void onWbShareSuccess() {
        // Success, cancel and failure all end by finishing the activity after broadcasting.
        Toast.makeText(this, "分享微博成功", Toast.LENGTH_SHORT).show();
        sendResult(0, "分享微博成功");
        finish();
    }

    // 分享取消
    @Override
    public void onWbShareCancel() {
        Toast.makeText(this, "分享微博取消", Toast.LENGTH_SHORT).show();
        sendResult(1, "分享微博取消");
        finish();
    }

    // 分享失败
    @Override
    public void onWbShareFail() {
        Toast.makeText(this, "分享微博失败", Toast.LENGTH_SHORT).show();
        sendResult(2, "分享微博失败");
        finish();

    }

    /**
     * Text defaults to an empty string; the other string keys may hold null, which onCreate reads
     * back as "" because getString with a default returns it for null values. The img value must
     * be a Parcelable or null, otherwise the cast throws.
     */
    public static Bundle buildShareBundle(Map shareData) {
        Bundle bundle = new Bundle();
        if (shareData == null || shareData.size() == 0) {
            return bundle;
        }
        String text = (String) shareData.get("text");
        bundle.putString("title", (String) shareData.get("title"));
        bundle.putString("webUrl", (String) shareData.get("webUrl"));
        bundle.putString("description", (String) shareData.get("description"));
        bundle.putString("text", TextUtils.isEmpty(text) ? "" : text);
        bundle.putParcelable("img", (Parcelable) shareData.get("img"));
        return bundle;
    }
}
