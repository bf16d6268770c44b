/*
 * Contract for an account: its login state plus the string form that is stored.
 */
package com.ximalaya.ting.android.xmlyeducation.account;

public interface LoginAccount {

    /**
     * 是否已经登录
     */
    boolean isLogin();

    /**
     * 序列化为存储的字符串
     */
    @Override
    String toString();

}
