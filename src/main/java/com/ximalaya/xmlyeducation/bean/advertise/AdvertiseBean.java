/*
 * One advert: cover image, intro, a link to open and how to open it.
 */
package com.ximalaya.xmlyeducation.bean.advertise;

public class AdvertiseBean {
    public String cover;
    public String intro;
    public String link;
    public int openLinkType;
}
