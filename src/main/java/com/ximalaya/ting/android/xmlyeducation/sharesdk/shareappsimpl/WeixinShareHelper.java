package com.ximalaya.ting.android.xmlyeducation.sharesdk.shareappsimpl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.tencent.a.a.d.g;
import com.tencent.a.a.d.h;
import com.tencent.a.a.d.j;
import com.tencent.a.a.d.k;
import com.tencent.a.a.d.l;
import com.tencent.a.a.d.m;
import com.tencent.a.a.f.d;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.AppConfigUtils;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.BitmapUtils;
import com.ximalaya.ting.android.xmlyeducation.sharesdk.ShareConstants.ShareChannel;
import com.ximalaya.ting.android.xmlyeducation.sharesdk.ShareConstants.ShareContentType;

import java.util.Map;

/**
 * Builds a request from a Bundle and hands it to wxApi. Each instance makes its own wxApi from the
 * application context of the Activity it was given.
 */
public class WeixinShareHelper {

    /**
     * This is read once, when the class is first loaded. Later config changes are not seen by this
     * field.
     */
    private static String appId = AppConfigUtils.getWeixinAppId();
    private com.tencent.a.a.f.a wxApi;
    private Activity activity;

    public WeixinShareHelper(Activity activity) {
        this.activity = activity;
        createApi(activity.getApplication());
    }

    public void createApi(Context application) {
        wxApi = d.a(application, appId);
        wxApi.a(appId);
    }

    public void share(Bundle params, ShareChannel shareChannel, ShareContentType shareType) throws Exception {
        // CHANNEL_WEIXIN_GROUP gives scene 1 and CHANNEL_WEIXIN gives scene 0. Any other channel
        // returns without sending anything.
        int scene = 0;
        if (ShareChannel.CHANNEL_WEIXIN_GROUP.equals(shareChannel)) {
            scene = 1;
        } else if (ShareChannel.CHANNEL_WEIXIN.equals(shareChannel)) {
            scene = 0;
        } else {
            return;
        }
        Pair<h, String> pair = null;
        // A null shareType is resolved from the keys present in params.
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
            // WEB and AUTO build the same web-page pair from webUrl, title, description and img.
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
        h message = pair.first;
        // The type tag in pair.second becomes the prefix of the request's transaction id.
        String transaction = pair.second;
        com.tencent.a.a.d.d.a req = new com.tencent.a.a.d.d.a();
        req.a_4 = buildTransaction(transaction);
        req.d = scene;
        req.c = message;
        wxApi.a(req);
    }

    /**
     * Checked in priority order: music keys win over web keys, web keys over img, and TEXT is the
     * fallback. Only key presence counts, so a key stored with a null value still matches.
     */
    private ShareContentType detectContentType(Bundle params) {
        if (params.containsKey("musicUrl") || params.containsKey("musicDataUrl")) {
            return ShareContentType.MUSIC;
        } else if (params.containsKey("webUrl") || params.containsKey("title")) {
            return ShareContentType.WEB;
        } else if (params.containsKey("img")) {
            return ShareContentType.PIC;
        } else {
            return ShareContentType.TEXT;
        }
    }

    /**
     * The tag is prefixed to the current time in ms, so "img" at 1234 ms gives "img1234" and a
     * null tag gives "1234". Two requests with the same tag in the same millisecond get the same
     * id.
     */
    private String buildTransaction(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Deprecated
    private Pair<h, String> buildTextPair(String text) {
        k textObject = new k();
        textObject.a = text;

        h message = new h();
        message.e = textObject;
        message.c = text;
        return new Pair<h, String>(message, "text");
    }

    private Pair<h, String> buildImagePair(Bitmap bitmap) {
        g imageObject = new g(bitmap);
        h message = new h();
        message.e = imageObject;

        message.d = BitmapUtils.toThumbnailBytes(bitmap);
        return new Pair<h, String>(message, "img");
    }

    /**
     * musicObj.a falls back to musicDataUrl when musicUrl is empty. musicObj.c and msg.d are set
     * only when their inputs are present.
     */
    private Pair<h, String> buildMusicPair(String musicUrl, String musicDataUrl, String title, String description, Bitmap imageData) {
        j musicObj = new j();
        if (!TextUtils.isEmpty(musicDataUrl)) {
            musicObj.c = musicDataUrl;
        }
        if (!TextUtils.isEmpty(musicUrl)) {
            musicObj.a = musicUrl;
        } else {
            musicObj.a = musicDataUrl;
        }

        h msg = new h();
        if (null != imageData) {
            msg.d = BitmapUtils.compressToBytes(imageData);
        }
        msg.e = musicObj;
        msg.b_3 = title;
        msg.c = description;

        return new Pair<h, String>(msg, "music");
    }

    private Pair<h, String> buildWebPagePair(String url, String title, String description, Bitmap thumb) {
        m webpage = new m();
        webpage.a = url;

        h msg = new h();
        msg.b_3 = title;
        msg.c = description;
        msg.e = webpage;
        msg.d = BitmapUtils.compressToBytes(thumb);
        return new Pair<h, String>(msg, "webpage");
    }

    private Pair<h, String> buildVideoPair(String url, String title, String description, Bitmap thumb) {
        l video = new l();
        video.a = url;

        h msg = new h();
        msg.b_3 = title;
        msg.d = BitmapUtils.compressToBytes(thumb);
        msg.c = description;
        msg.e = video;

        return new Pair<h, String>(msg, "video");
    }

    /**
     * A null or empty map gives an empty Bundle. Otherwise all ten keys are written even when the
     * map lacks them, so containsKey is true for each. A value of the wrong type throws
     * ClassCastException.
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
