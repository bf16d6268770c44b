/*
 * Pairs a type code with the recommended item it links to.
 */
package com.ximalaya.xmlyeducation.bean.module.special;

/**
 * <p>荐版链接
 */
public class RecLinkBean{
    public int type;
    public RecInfoBean item;
}
