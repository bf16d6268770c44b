/*
 * An IjkVideoView that picks the player's data source from the URI scheme. Http and https go
 * through NetworkDataSource, file paths and URIs without a scheme go through LocalDataSource, rtmp
 * gets no data source here, and anything else is passed to the player as a plain string.
 */
package com.ximalaya.ting.android.xmplaysdk.video.player;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.ximalaya.ting.android.xmplaysdk.IjkVideoView;
import com.ximalaya.ting.android.xmplaysdk.LocalDataSource;
import com.ximalaya.ting.android.xmplaysdk.video.NetworkDataSource;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoView extends IjkVideoView {
    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * True in a host app's own subclass of this view. Nothing in this tree reads it yet.
     */
    protected boolean isCustomized() {
        return false;
    }

    @Override
    protected void applyDataSource(IMediaPlayer mp, Uri uri) throws IOException {
        String url = uri.toString();
        String scheme = uri.getScheme();
        // The http, https and rtmp checks are case-sensitive, so a scheme such as "HTTP" falls
        // through to the plain-string branch. Only "file" is compared ignoring case.
        if (TextUtils.equals("http", scheme) || TextUtils.equals("https", scheme)) {
            mp.setDataSource(new NetworkDataSource(url));
        } else if (TextUtils.equals("rtmp", scheme)) {
            // rtmp：这里不设置数据源
        } else if (TextUtils.isEmpty(scheme) || scheme.equalsIgnoreCase("file")) {
            // A bare path such as "/sdcard/a.mp4" has a null scheme, which TextUtils.isEmpty
            // accepts, and the full string is passed on.
            mp.setDataSource(new LocalDataSource(url));
        } else {
            mp.setDataSource(url);
        }
    }
}
