/*
 * Kinds of switch: unknown by default, enterprise change or account change.
 */
package com.ximalaya.xmlyeducation.config;

public enum ChangeType {
    /**
     * 默认
     */
    UNKONW,

    /**
     * 企业切换
     */
    ENTERPRISE_CHANGE,

    /**
     * 账号切换
     */
    ACCOUNT_CHANGE,
}
