/*
 * Wraps two native decryption routines behind one shared instance. Callers first load the native
 * library through loadLibrary or load with a non-null Context, and only then call decryptBytes or
 * decryptString. Both call into native code and turn any thrown exception into a printed stack
 * trace and a fallback result.
 */
package com.ximalaya.ting.android.encryptservice;

import android.content.Context;

/**
 * 提供 encryptxm 动态库服务
 */
public class EncryptUtil {
    private static boolean libraryLoaded;
    public static boolean enabled = true;

    private EncryptUtil() {
    }

    /**
     * load {@code encryptxm} library
     *
     * @param context {@link Context}, nothing is loaded when null
     * @param loader  {@link LibraryLoader}
     */
    public void loadLibrary(Context context, LibraryLoader loader) {
        if (context == null) {
            return;
        }

        // The static flag is set before the load runs, so once any instance has begun a load,
        // later calls skip loading.
        if (!libraryLoaded) {
            libraryLoaded = true;
            if (loader != null) {
                loader.load(context, "encryptxm");
            } else {
                System.loadLibrary("encryptxm");
            }
        }
    }

    /**
     * call {@link #loadLibrary} without {@link LibraryLoader}
     *
     * @param context {@link Context}
     */
    public void load(Context context) {
        loadLibrary(context, null);
    }

    private native String decryptRc4ByPublicKey(Context context,
                                                String curEncKey) throws Exception;

    private native byte[] decryptByPublicKey2(Context context,
                                              byte[] raw) throws Exception;

    /**
     * Returns the same instance on every call; the holder class creates it on first access.
     */
    public static synchronized EncryptUtil getInstance(Context context) {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final EncryptUtil instance = new EncryptUtil();
    }

    public byte[] decryptBytes(Context context, byte[] src) {
        // An empty array, not null, is returned when the native call throws.
        byte[] result = new byte[]{};
        try {
            result = decryptByPublicKey2(context, src);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public String decryptString(Context context, String encryptedString) {
        // Stays null when the native call throws.
        String decryptedString = null;
        try {
            decryptedString = decryptRc4ByPublicKey(context, encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decryptedString;
    }
}
