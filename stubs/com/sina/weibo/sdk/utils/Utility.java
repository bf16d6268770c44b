// Stand-in for the old Weibo SDK class com.sina.weibo.sdk.utils.Utility: ids for share objects.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {
    public static String generateGUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
