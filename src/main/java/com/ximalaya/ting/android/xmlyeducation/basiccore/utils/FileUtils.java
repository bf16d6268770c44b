/*
 * Resolves names to files in the app's storage folder, creating the folder on demand. It turns
 * files into content Uris by the file provider so they can be handed to other apps, and every Uri
 * method ends in the two-argument getFileUri. It also reports external storage space as block
 * count times block size.
 */
package com.ximalaya.ting.android.xmlyeducation.basiccore.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.content.FileProvider;

import com.ximalaya.ting.android.xmlyeducation.basiccore.BaseApplication;

import java.io.File;
import java.io.IOException;

/**
 * Files in the app's own storage folder, their content Uris (through the app's file provider,
 * authority "<package>.fileprovider") and the free and total size of the external storage.
 */
public class FileUtils {

    public static File getDir() {
        Context context = BaseApplication.getInstance();
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, so files then go to
        // internal storage.
        if (dir == null) {
            dir = context.getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getFile(String name) {
        return new File(getDir(), name);
    }

    /**
     * Creates the named file in the app's folder if it does not exist yet.
     */
    public static File createFile(String name) throws IOException {
        File file = getFile(name);
        // An existing file is kept as it is; createNewFile throws IOException when the folder
        // can't be written.
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
        return file;
    }

    public static Uri getFileUri(String name) {
        return getFileUri(BaseApplication.getInstance(), getFile(name));
    }

    public static Uri getFileUri(Context context, File file) {
        // FileProvider throws IllegalArgumentException when the file lies outside the paths the
        // provider is configured for.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public static Uri getUriForFile(Context context, File file) {
        return getFileUri(context, file);
    }

    public static Uri getProviderUri(Context context, File file) {
        return getFileUri(context, file);
    }

    public static Uri toUri(Context context, File file) {
        return getFileUri(context, file);
    }

    public static long getTotalStorageSize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Both factors are long, so large volumes do not overflow. The figure covers the whole
        // external storage, not just this app's folder.
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    public static long getAvailableStorageSize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }
}
