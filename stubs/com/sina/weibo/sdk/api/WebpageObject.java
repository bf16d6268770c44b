// Stand-in for the old Weibo SDK class com.sina.weibo.sdk.api.WebpageObject: the web page of a
// Weibo share.
package com.sina.weibo.sdk.api;

public class WebpageObject {
    public String identify;
    public String title;
    public String description;
    public byte[] thumbData;
    public String actionUrl;
    public String defaultText;
}
