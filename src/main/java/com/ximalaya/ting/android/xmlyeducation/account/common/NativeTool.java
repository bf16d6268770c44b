/*
 * Loads the native encrypt library when the class first initializes; both methods run in native
 * code.
 */
package com.ximalaya.ting.android.xmlyeducation.account.common;

public class NativeTool {

    static {
        System.loadLibrary("encrypt");
    }
    public static native String encrypt(Object object, String str, String key);

    public static native String decrypt(Object object, String str, String key);
}
