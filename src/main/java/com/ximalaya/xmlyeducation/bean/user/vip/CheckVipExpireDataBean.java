/*
 * Data of a VIP expiry check, holding a single link string.
 */
package com.ximalaya.xmlyeducation.bean.user.vip;

public class CheckVipExpireDataBean {
    public String link;
}
