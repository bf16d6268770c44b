/*
 * String keys matched by ServiceFactory.getService. Some callers pass the same literals directly
 * ("account", "cookie", "playrecord"), so changing a value here would leave those calls unmatched.
 */
package com.ximalaya.xmlyeducation.app;

public class ServiceKeys {
    public static String playRecordKey = "playrecord";
    public static String accountKey = "account";
    public static String imageKey = "image";
    public static String cookieKey = "cookie";
    public static String downloadKey = "download";
    public static String localConfigKey = "localconfig";
    public static String storageKey = "storage";
    public static String http2Key = "http2";
    public static String httpKey = "http";
    public static String configKey = "config";
}
