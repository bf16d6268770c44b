/*
 * Static helpers for the playback player. They build a user-agent string from the OS release,
 * device model and package name, turn any Throwable into an LPError with code -1, and delete a
 * file tree depth-first.
 */
package com.ixtavan.player.playback.util;

import android.content.Context;
import android.os.Build;

import com.baijiahulian.livecore.context.LPError;

import java.io.File;
import java.io.IOException;

public class PBUtils {

    public static String getUAString(Context context) {
        return "Android/" + Build.VERSION.RELEASE + " " + Build.MODEL + " " + context.getPackageName();
    }

    /**
     * When the message is null, toString is used instead, so the LPError text is never empty of
     * meaning.
     */
    public static LPError convertException(Throwable throwable) {
        return new LPError(-1, throwable.getMessage() == null ? throwable.toString() : throwable.getMessage());
    }

    /** Deletes a file, or a directory with all it holds. */
    public static void deleteFile(File file) throws IOException {
        // listFiles gives null for a plain file or an unreadable directory, so only directories
        // recurse. Children go first because a non-empty directory cannot be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        // A file that is already gone is not an error. One that exists but will not delete throws,
        // and the rest of its parent's loop is not run.
        if (file.exists() && !file.delete()) {
            throw new IOException("cannot delete " + file);
        }
    }
}
