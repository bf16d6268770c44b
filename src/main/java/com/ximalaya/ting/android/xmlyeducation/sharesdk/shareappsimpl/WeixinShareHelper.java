/*
 * Builds a WeChat SDK message from a Bundle of share parameters and sends it to a WeChat chat or
 * to the timeline scene. The constructor gets an IWXAPI for the application context and registers
 * the app id. share then maps the channel to a scene and resolves the content type, detecting it
 * from the Bundle's keys when none is given. It builds a message plus a transaction tag with one
 * of the build*Pair methods and sends the request. bundleFromMap converts a loosely typed Map into
 * the Bundle that share reads.
 */
package com.ximalaya.ting.android.xmlyeducation.sharesdk.shareappsimpl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.AppConfigUtils;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.BitmapUtils;
import com.ximalaya.ting.android.xmlyeducation.sharesdk.ShareConstants.ShareChannel;
import com.ximalaya.ting.android.xmlyeducation.sharesdk.ShareConstants.ShareContentType;

import java.util.Map;

public class WeixinShareHelper {

    /**
     * Read once when the class loads and shared by all instances; createApi uses it both for the
     * factory and for registration.
     */
    private static String appId = AppConfigUtils.getWeixinAppId();
    private IWXAPI wxApi;
    private Activity activity;

    public WeixinShareHelper(Activity activity) {
        this.activity = activity;
        // Passes the Application rather than the Activity, so wxApi is bound to the application
        // context.
        createApi(activity.getApplication());
    }

    /**
     * registerApp must run before any sendReq; calling createApi again replaces wxApi with a newly
     * registered instance.
     */
    public void createApi(Context application) {
        wxApi = WXAPIFactory.createWXAPI(application, appId);
        wxApi.registerApp(appId);
    }

    public void share(Bundle params, ShareChannel shareChannel, ShareContentType shareType) throws Exception {
        // Values follow the SDK's SendMessageToWX.Req scene constants: 0 is WXSceneSession (a
        // chat) and 1 is WXSceneTimeline.
        int scene = 0;
        if (ShareChannel.CHANNEL_WEIXIN_GROUP.equals(shareChannel)) {
            scene = 1;
        } else if (ShareChannel.CHANNEL_WEIXIN.equals(shareChannel)) {
            scene = 0;
        } else {
            // Other channels produce no request and no exception, so a caller waiting for a WeChat
            // result gets nothing from this call.
            return;
        }
        Pair<WXMediaMessage, String> pair = null;
        // Only a null type triggers detection; an explicit type is honored even when the Bundle
        // lacks its keys, e.g. PIC with no "img" passes a null bitmap to buildImagePair.
        if (shareType == null) {
            shareType = detectContentType(params);
        }
        switch (shareType) {
            case TEXT:
                pair = buildTextPair(params.getString("text"));
                break;
            case PIC:
                pair = buildImagePair((Bitmap) params.getParcelable("img"));
                break;
            // WEB and AUTO share the web-page builder, which reads "webUrl", "title",
            // "description" and "img".
            case WEB:
                // fallthrough
            case AUTO:
                pair = buildWebPagePair(params.getString("webUrl"), params.getString("title"), params.getString("description"), (Bitmap) params.getParcelable("img"));
                break;
            case MUSIC:
                pair = buildMusicPair(params.getString("musicUrl"), params.getString("musicDataUrl"), params.getString("title"), params.getString("description"), (Bitmap) params.getParcelable("img"));
                break;
            case VIDEO:
                pair = buildVideoPair(params.getString("webUrl"), params.getString("title"), params.getString("description"), (Bitmap) params.getParcelable("img"));
                break;
            default:
                break;
        }
        WXMediaMessage message = pair.first;
        String transaction = pair.second;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The builder's tag prefixes the current time in milliseconds, so a response can be
        // matched to the kind of request that produced it.
        req.transaction = buildTransaction(transaction);
        req.scene = scene;
        req.message = message;
        wxApi.sendReq(req);
    }

    /**
     * Checked in priority order: music keys win over web keys, web keys over img, and TEXT is the
     * fallback. Only keys with a non-empty value count, so a key stored with a null value does not match.
     */
    private ShareContentType detectContentType(Bundle params) {
        if (!TextUtils.isEmpty(params.getString("musicUrl")) || !TextUtils.isEmpty(params.getString("musicDataUrl"))) {
            return ShareContentType.MUSIC;
        } else if (!TextUtils.isEmpty(params.getString("webUrl")) || !TextUtils.isEmpty(params.getString("title"))) {
            return ShareContentType.WEB;
        } else if (params.getParcelable("img") != null) {
            return ShareContentType.PIC;
        } else {
            return ShareContentType.TEXT;
        }
    }

    /**
     * Concatenates the tag and System.currentTimeMillis(): "img" at 12345 ms gives "img12345", and
     * a null tag yields just the digits; two calls in the same millisecond with the same tag give
     * equal strings.
     */
    private String buildTransaction(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Deprecated
    private Pair<WXMediaMessage, String> buildTextPair(String text) {
        WXTextObject textObject = new WXTextObject();
        textObject.text = text;

        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = textObject;
        // The text is also copied into the message description alongside the text object.
        message.description = text;
        return new Pair<WXMediaMessage, String>(message, "text");
    }

    private Pair<WXMediaMessage, String> buildImagePair(Bitmap bitmap) {
        WXImageObject imageObject = new WXImageObject(bitmap);
        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = imageObject;

        // The thumbnail comes from the same bitmap that is shared in full, via
        // BitmapUtils.toThumbnailBytes rather than the compressToBytes the other builders use.
        message.thumbData = BitmapUtils.toThumbnailBytes(bitmap);
        return new Pair<WXMediaMessage, String>(message, "img");
    }

    private Pair<WXMediaMessage, String> buildMusicPair(String musicUrl, String musicDataUrl, String title, String description, Bitmap imageData) {
        WXMusicObject musicObj = new WXMusicObject();
        if (!TextUtils.isEmpty(musicDataUrl)) {
            musicObj.musicDataUrl = musicDataUrl;
        }
        // musicUrl falls back to musicDataUrl: with musicUrl "" and musicDataUrl "d", both fields
        // become "d"; musicDataUrl itself is left unset when empty.
        if (!TextUtils.isEmpty(musicUrl)) {
            musicObj.musicUrl = musicUrl;
        } else {
            musicObj.musicUrl = musicDataUrl;
        }

        WXMediaMessage msg = new WXMediaMessage();
        // The thumbnail is optional here and is skipped for a null image.
        if (null != imageData) {
            msg.thumbData = BitmapUtils.compressToBytes(imageData);
        }
        msg.mediaObject = musicObj;
        msg.title = title;
        msg.description = description;

        return new Pair<WXMediaMessage, String>(msg, "music");
    }

    private Pair<WXMediaMessage, String> buildWebPagePair(String url, String title, String description, Bitmap thumb) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;

        WXMediaMessage msg = new WXMediaMessage();
        msg.title = title;
        msg.description = description;
        msg.mediaObject = webpage;
        msg.thumbData = BitmapUtils.compressToBytes(thumb);
        return new Pair<WXMediaMessage, String>(msg, "webpage");
    }

    private Pair<WXMediaMessage, String> buildVideoPair(String url, String title, String description, Bitmap thumb) {
        WXVideoObject video = new WXVideoObject();
        // In share, the URL comes from the "webUrl" key, the same key the web-page builder reads;
        // the VIDEO case has no separate video key.
        video.videoUrl = url;

        WXMediaMessage msg = new WXMediaMessage();
        msg.title = title;
        msg.thumbData = BitmapUtils.compressToBytes(thumb);
        msg.description = description;
        msg.mediaObject = video;

        return new Pair<WXMediaMessage, String>(msg, "video");
    }

    /**
     * A null or empty map yields an empty Bundle; otherwise every listed key is written even when
     * absent from the map, storing null, which detectContentType treats as empty. Each value is
     * cast, so a value of the wrong type throws ClassCastException.
     */
    public static Bundle bundleFromMap(Map params) {
        Bundle bundle = new Bundle();
        if (null == params || 0 == params.size()) {
            return bundle;
        }
        bundle.putString("title", (String) params.get("title"));
        bundle.putParcelable("img", (Bitmap) params.get("img"));
        bundle.putString("description", (String) params.get("description"));
        bundle.putString("webUrl", (String) params.get("webUrl"));
        bundle.putString("musicUrl", (String) params.get("musicUrl"));
        bundle.putString("musicDataUrl", (String) params.get("musicDataUrl"));
        bundle.putString("text", (String) params.get("text"));
        bundle.putString("imageUrl", (String) params.get("imageUrl"));
        bundle.putString("imageLocalUrl", (String) params.get("imageLocalUrl"));
        bundle.putString("audioDataUrl", (String) params.get("audioDataUrl"));
        return bundle;
    }
}
