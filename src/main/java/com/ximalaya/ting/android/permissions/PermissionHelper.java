/*
 * Requests Android runtime permissions and routes the outcome to one pending PermissionCallback
 * kept in static fields. requestPermissions either calls onGranted at once or asks the system for
 * only the permissions still missing, remembering the request code. The hosting Activity is
 * expected to forward its result to onRequestPermissionsResult, which matches the code, calls
 * onGranted or onDenied, and clears the pending state. When the device manufacturer matches the
 * one checked, app-op modes are consulted as well as the ordinary permission state. Only one
 * request can be pending at a time: a new call replaces the stored callback.
 */
package com.ximalaya.ting.android.permissions;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.AppOpsManagerCompat;
import android.support.v4.content.PermissionChecker;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class PermissionHelper {

    /**
     * -1 means no request is outstanding, so no incoming result is acted on.
     */
    private static int pendingRequestCode = -1;
    private static PermissionCallback pendingCallback = null;

    @SuppressWarnings("unchecked")
    @TargetApi(Build.VERSION_CODES.M)
    public static void requestPermissions(Activity activity, int requestCode, String[] permissions, PermissionCallback callback) {
        // The callback is stored before the check, so a new request replaces any earlier pending
        // one even when it completes immediately.
        pendingCallback = callback;
        if (hasPermissions(activity, permissions)) {
            if (pendingCallback != null) {
                pendingCallback.onGranted();
            }
        } else {
            List<String> deniedPermissionList = findDeniedPermissions(activity, permissions);
            // Only missing permissions go to the system dialog; e.g. with CAMERA held and
            // RECORD_AUDIO missing, only RECORD_AUDIO is requested.
            if (deniedPermissionList.size() > 0) {
                pendingRequestCode = requestCode;
                ActivityCompat.requestPermissions(activity, deniedPermissionList.toArray(new String[deniedPermissionList.size()]), requestCode);
            }
        }
    }

    public static void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] results) {
        // A result counts only when a request is pending and its code matches, so results for
        // other requests are ignored.
        if (pendingRequestCode != -1 && requestCode == pendingRequestCode) {
            if (isGrantedWithResults(context, permissions, results)) {
                if (pendingCallback != null) {
                    pendingCallback.onGranted();
                }
            } else {
                if (pendingCallback != null) {
                    pendingCallback.onDenied();
                }
            }
            // Clearing after either outcome means a repeated result for the same code is ignored.
            pendingCallback = null;
            pendingRequestCode = -1;
        }
    }

    private static boolean isGrantedWithResults(Context context, String[] permissions, int[] results) {
        // On Xiaomi devices the app-op state is checked instead of the returned results
        if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            for (String permission : permissions) {
                if (!isAppOpAllowed(context, permission)) {
                    return false;
                }
            }
            return true;
        } else {
            // Every entry must be PERMISSION_GRANTED; a single denied entry makes the whole
            // request denied.
            for (int result : results) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }
    }

    private static List<String> findDeniedPermissions(Context context, String... permissions) {
        List<String> deniedPermissionList = new ArrayList<>();
        // The manufacturer comparison ignores case.
        boolean isXiaomi = "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);

        for (String permission : permissions) {
            if (isXiaomi) {
                if (!isAppOpAllowed(context, permission)) {
                    deniedPermissionList.add(permission);
                }
            } else {
                if (!isPermissionGranted(context, permission)) {
                    deniedPermissionList.add(permission);
                }
            }
        }
        return deniedPermissionList;
    }


    /**
     * Below Android M this returns true without checking; from M on every permission must pass,
     * and on the matched manufacturer both the app-op check and the plain check must pass.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isXiaomi = "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
            for (String permission : permissions) {
                if (isXiaomi) {
                    if (!isAppOpAllowed(context, permission)) {
                        return false;
                    }
                }
                if (!isPermissionGranted(context, permission)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean isPermissionGranted(Context context, String permission) {
        int permissionState = PermissionChecker.checkSelfPermission(context, permission);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    private static boolean isAppOpAllowed(Context context, String permission) {
        String op = AppOpsManagerCompat.permissionToOp(permission);
        // Permissions that map to no app op are treated as allowed by this check.
        if (op == null) {
            return true;
        } else {
            // noteOp records the access as well as returning the mode; allowed requires
            // MODE_ALLOWED and a granted self-check together.
            int mode = AppOpsManagerCompat.noteOp(context, op, Process.myUid(), context.getPackageName());
            boolean granted = mode == AppOpsManagerCompat.MODE_ALLOWED
                    && PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            return granted;
        }

    }

    /**
     * For a matched result exactly one method is called; onGranted may also run synchronously
     * inside requestPermissions.
     */
    public interface PermissionCallback {
        void onGranted();
        void onDenied();
    }

}
