/*
 * Wraps calls to methods marked with NeedsPermission so they run only once the listed permissions
 * are held. Before Android M, or when the permissions are already held, the call proceeds at once
 * with its original arguments. Otherwise a hosting Activity is looked up, PermissionHelper is
 * asked to request the permissions, and the wrapped call returns null. The PermissionListener
 * passed along carries the request code, the target when it implements PermissionResultHandler,
 * and optionally the join point so a grant can rerun the call. One instance is created in the
 * static initializer and handed out by getInstance.
 */
package com.ximalaya.ting.android.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.os.Build;

import java.lang.reflect.Field;

public class PermissionAspect {

    public Object aroundRequestPermission(final org.aspectj.lang.ProceedingJoinPoint joinPoint, NeedsPermission needsPermission) throws Throwable {
        Object[] args = joinPoint.getArgs();
        // Before Android M permissions are granted at install time, so no runtime request is
        // needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return proceed(joinPoint, args);
        } else {
            Activity activity = null;
            Object target = joinPoint.getTarget();

            // The lookup order is the target first, then each argument in order, then the target's
            // fields; the first Activity found wins.
            activity = findActivity(target);
            if (activity == null && args != null) {
                for (Object arg : args) {
                    activity = findActivity(arg);
                    if (activity != null) {
                        break;
                    }
                }
            }
            // Fall back to the target's fields to locate a hosting activity
            if (activity == null) {
                // getDeclaredFields covers only fields of the target's own class, not its
                // superclasses; setAccessible lets private fields be read.
                Field[] fields = target.getClass().getDeclaredFields();

                if (fields != null) {
                    for (Field field : fields) {
                        field.setAccessible(true);
                        activity = findActivity(field.get(target));
                        if (activity != null) {
                            break;
                        }
                    }
                }
            }
            // Without an activity no request can be shown, so the call fails rather than
            // proceeding without the permissions.
            if (activity == null) {
                throw new NullPointerException("cannot get activity");
            }
            if (PermissionHelper.hasPermissions(activity, needsPermission.permissions())) {
                return proceed(joinPoint, args);
            } else {
                PermissionResultHandler handler = null;
                if (target != null && target instanceof PermissionResultHandler) {
                    handler = (PermissionResultHandler) target;
                }

                PermissionListener permissionListener;
                // With proceedOnGrant the listener keeps the join point, so a grant reruns the
                // original call instead of notifying the handler.
                if (needsPermission.proceedOnGrant()) {
                    permissionListener = new PermissionListener(needsPermission.requestCode(), handler, joinPoint, args);
                } else {
                    permissionListener = new PermissionListener(needsPermission.requestCode(), handler, args);
                }
                PermissionHelper.requestPermissions(activity, needsPermission.requestCode(), needsPermission.permissions(), permissionListener);
                // The wrapped method has not run, so its caller gets null; the result of any later
                // rerun in onGranted is discarded.
                return null;
            }
        }
    }

    public static class PermissionListener implements PermissionHelper.PermissionCallback {

        private int requestCode;
        private PermissionResultHandler target;
        private org.aspectj.lang.ProceedingJoinPoint joinPoint;
        private Object[] args;


        public PermissionListener(int requestCode, PermissionResultHandler target, Object[] args) {
            this(requestCode, target, null, args);
        }

        public PermissionListener(int requestCode, PermissionResultHandler target, org.aspectj.lang.ProceedingJoinPoint joinPoint, Object[] args) {
            this.requestCode = requestCode;
            this.target = target;
            this.joinPoint = joinPoint;
            this.args = args;
        }

        @Override
        public void onGranted() {
            // A stored join point takes precedence: the call is rerun with the saved arguments and
            // the handler hears nothing about the grant.
            if (joinPoint != null) {
                try {
                    invokeJoinPoint(joinPoint, args);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else if (target != null) {
                target.onPermissionResult(requestCode, 0, args);
            }
        }

        @Override
        public void onDenied() {
            if (target != null) {
                // Denial reaches the handler whether or not a join point was stored.
                target.onPermissionResult(requestCode, -1, args);
            }
        }
    }

    private static Object invokeJoinPoint(org.aspectj.lang.ProceedingJoinPoint joinPoint, Object[] args) throws Throwable {
        // Passing args makes proceed use these saved values; with a null array the join point's
        // own arguments are used.
        if (args != null) {
            return joinPoint.proceed(args);
        } else {
            return joinPoint.proceed();
        }
    }

    public static Object proceed(org.aspectj.lang.ProceedingJoinPoint joinPoint, Object[] args) throws Throwable {
        return invokeJoinPoint(joinPoint, args);
    }

    /**
     * Fragments resolve to their current activity, which can be null if they are not attached;
     * anything else yields null.
     */
    public Activity findActivity(Object obj) {
        if (obj instanceof Activity) {
            return (Activity) obj;
        } else if (obj instanceof Fragment) {
            return ((Fragment) obj).getActivity();
        } else if (obj instanceof android.support.v4.app.Fragment) {
            return ((android.support.v4.app.Fragment) obj).getActivity();
        }
        return null;
    }

    private static void initInstance() {
        instance = new PermissionAspect();
    }

    /**
     * Holds whatever initInstance threw so getInstance can report it as the cause.
     */
    private static Throwable initError;
    public static PermissionAspect instance = null;

    /**
     * If creation failed in the static block, instance stays null and every call raises
     * NoAspectBoundException with the stored cause.
     */
    public static PermissionAspect getInstance() {
        if (instance == null) {
            throw new org.aspectj.lang.NoAspectBoundException("com.ximalaya.ting.android.permissions.PermissionAspectJ", initError);
        }
        return instance;
    }

    static {
        try {
            initInstance();
        } catch (Throwable throwable) { initError = throwable;
        }
    }
}
