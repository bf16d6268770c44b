/*
 * Loads the ijk player's native libraries by picking a CPU-specific file name and passing it to
 * System.loadLibrary. loadLibrary asks isNativeLibAvailable whether the class loader can find the
 * x86 file, then the armeabi-v7a file. When neither is chosen, it loads the armeabi name.
 */
package com.ximalaya.xmlyeducation.pages.videocourse;

import android.text.TextUtils;

import com.ximalaya.ting.android.opensdk.util.Logger;
import com.ximalaya.ting.android.player.PlayerUtil;
import com.ximalaya.ting.android.xmlyeducation.basiccore.BaseApplication;

import java.lang.reflect.Method;

import tv.danmaku.ijk.media.player.IjkLibLoader;

public class NativeLibLoader implements IjkLibLoader {
    @Override
    public void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException {
        String fullLibName = null;
        // The x86 variant is chosen only when the device reports x86 and the class loader actually
        // locates that file.
        if (PlayerUtil.isX86Arch() && isNativeLibAvailable(libName + "-x86", getClass().getClassLoader())) {
            fullLibName = libName + "-x86";
        }
        if (TextUtils.isEmpty(fullLibName) && PlayerUtil.isArmV7Plus() && isNativeLibAvailable(libName + "-armeabi-v7a", getClass().getClassLoader())) {
            fullLibName = libName + "-armeabi-v7a";
        }
        if (TextUtils.isEmpty(fullLibName)) {
            // This name is loaded without any availability check, so if it is absent
            // System.loadLibrary throws UnsatisfiedLinkError.
            fullLibName = libName + "-armeabi";
        }
        Logger.i("XmLibLoader", "loadLibrary: " + fullLibName);
        System.loadLibrary(fullLibName);
    }

    public static boolean isNativeLibAvailable(String libName,
                                               ClassLoader classLoader) {
        try {
            // Without an application instance or a class loader, the library is reported as
            // unavailable.
            if (BaseApplication.getInstance() == null || classLoader == null) {
                return false;
            }
            String libPath = null;
            // ClassLoader.findLibrary is not public, so it is reached by reflection
            Method findLibrary = ClassLoader.class.getDeclaredMethod(
                    "findLibrary",
                    new Class[]{String.class});
            findLibrary.setAccessible(true);
            libPath = (String) findLibrary.invoke(classLoader, new Object[]{libName});
            // A null or empty path means the file is not packaged; any reflection failure is
            // printed and also counts as unavailable.
            return !TextUtils.isEmpty( libPath );

        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return false;
    }

}
