/*
 * Holds the forceUpdate flag and the trial VIP address as plain fields.
 */
package com.ximalaya.xmlyeducation.bean.common;

/**
 * 开关Bean
 */
public class ConfigBean {
    public int forceUpdate;// 0->一般更新
    public String trialVipUrl;// 试用VIP地址
}
