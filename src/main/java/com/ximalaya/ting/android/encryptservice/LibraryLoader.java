package com.ximalaya.ting.android.encryptservice;

import android.content.Context;

/**
 * Loads a native library by name in place of System.loadLibrary.
 */
public interface LibraryLoader {
    void load(Context context, String libraryName);
}
