/*
 * Holds the player's cache directory, created as player_cache under the app cache dir by
 * resetCacheDir; getCacheDir returns null until that has run.
 */
package com.ximalaya.ting.android.player;

import android.content.Context;

import java.io.File;

/**
 * Where the player keeps its downloaded media.
 */
public class XMediaPlayerConstants {
    private static String cacheDir;

    public static void resetCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "player_cache");
        // The result of mkdirs is ignored, so the path is stored even if the directory could not
        // be created.
        dir.mkdirs();
        cacheDir = dir.getAbsolutePath();
    }

    public static String getCacheDir() {
        return cacheDir;
    }
}
