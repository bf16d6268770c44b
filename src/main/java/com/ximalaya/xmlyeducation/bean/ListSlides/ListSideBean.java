/*
 * One carousel slide: cover image, intro, a link to open and how to open it.
 */
package com.ximalaya.xmlyeducation.bean.ListSlides;

public class ListSideBean {
    public String cover; // 封面
    public String intro;
    public String link; // 跳转链接
    public int openLinkType; // 打开类型
}
