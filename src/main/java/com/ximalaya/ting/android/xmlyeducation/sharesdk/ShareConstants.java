/*
 * Shared definitions for the share module: a result callback contract, the channel table and the
 * content types. Each ShareChannel pairs a key, icon, numeric code, display label and broadcast
 * action. QqShareHandler and ShareWeiBo send results as local broadcasts under a channel's action,
 * carrying the status codes that ShareCallback documents.
 */
package com.ximalaya.ting.android.xmlyeducation.sharesdk;

import android.support.annotation.DrawableRes;

public interface ShareConstants {

    interface ShareCallback {

        /**
         * 分享到某App成功
         */
        void onSuccess(String channel);

        /**
         * 分享到某App失败
         */
        void onFailure(String errorMsg);

        /**
         * 分享状态
         * status 0 成功
         * status 1 取消
         * status 2 失败
         */
        void onStatus(int status, String msg);
    }


    /**
     * Declaration order differs from code order; codes run from 1 to 10 with one per channel, but
     * both WeChat entries share one action string, so a receiver cannot tell them apart by action
     * alone.
     */
    enum ShareChannel {
        CHANNEL_SMS("message", R.drawable.main_share_message, 10, "信息", "com.ximalaya.ting.android.xmlyeducation.sms"),
        CHANNEL_WEIXIN_GROUP("weixinGroup", R.drawable.main_share_weixin_circle, 1, "微信朋友圈", "com.ximalaya.ting.android.xmlyeducation.wxshareAction"),
        CHANNEL_WEIXIN("weixin", R.drawable.main_share_weixin, 2, "微信好友", "com.ximalaya.ting.android.xmlyeducation.wxshareAction"),
        CHANNEL_TING_ZONE("tingZone", R.drawable.main_share_ting, 7, "听友圈", "com.ximalaya.ting.android.xmlyeducation.tingZone"),
        CHANNEL_LINK("url", R.drawable.main_share_copy_link, 9, "复制链接", "com.ximalaya.ting.android.xmlyeducation.url"),
        CHANNEL_TING_GROUP("xmGroup", R.drawable.main_share_group, 6, "群组", "com.ximalaya.ting.android.xmlyeducation.xmGroup"),
        CHANNEL_QQ("qq", R.drawable.main_share_qq_friend, 4, "QQ好友", "com.ximalaya.ting.android.xmlyeducation.qq"),
        CHANNEL_QQ_ZONE("qzone", R.drawable.main_share_qq_zone, 5, "QQ空间", "com.ximalaya.ting.android.xmlyeducation.qzone"),
        CHANNEL_QR_CODE("qrcode", R.drawable.main_share_qr, 8, "生成二维码", "com.ximalaya.ting.android.xmlyeducation.qrcode"),
        CHANNEL_WEIBO("tSina", R.drawable.main_share_weibo, 3, "新浪微博", "com.ximalaya.ting.android.xmlyeducation.tSina");

        public final String key;
        public final int iconRes;
        public final int code;
        public final String label;
        /**
         * Action set on result broadcasts; receivers filter on it to get the status and msg
         * extras.
         */
        public final String action;

        ShareChannel(String key, @DrawableRes int iconRes, int code, String label, String action) {
            this.key = key;
            this.iconRes = iconRes;
            this.code = code;
            this.label = label;
            this.action = action;
        }
    }

    /**
     * QqShareHandler checks only for PIC; any other value, and null, gives a text-and-image share
     * unless the bundle holds audio or a local image.
     */
    enum ShareContentType {
        AUTO,
        TEXT,
        PIC,
        MUSIC,
        VIDEO,
        WEB
    }
}
