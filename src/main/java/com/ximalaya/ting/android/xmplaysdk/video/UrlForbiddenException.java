package com.ximalaya.ting.android.xmplaysdk.video;

import java.io.IOException;

/**
 * The server answered 403 for a video url; the url has to be refreshed.
 */
public class UrlForbiddenException extends IOException {
    public UrlForbiddenException() {
        super("url forbidden");
    }
}
