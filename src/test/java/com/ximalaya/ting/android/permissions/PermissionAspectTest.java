/*
 * Drives PermissionAspect.aroundRequestPermission by hand, with an AspectJ join point built from a
 * Factory instead of a woven call. The join point's target is a Host holding an activity, and its
 * closure sets the Host's ran flag when the aspect proceeds. With the permission granted, the
 * closure runs. When the permission is denied, the call returns null without running it. A later
 * denied result, passed in through PermissionHelper, reaches the Host's onPermissionResult with -1
 * for request code 7.
 */
package com.ximalaya.ting.android.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** permissions: the aspect proceeds when granted; otherwise it asks, and a denial reaches the handler with -1. */
@RunWith(RobolectricTestRunner.class)
public class PermissionAspectTest {
    private static final JoinPoint.StaticPart PART;

    static {
        Factory factory = new Factory("PermissionAspectTest.java", PermissionAspectTest.class);
        // Static part describing the execution of readPhone with a void return. It is built once
        // and shared by every call.
        PART = factory.makeSJP("method-execution", factory.makeMethodSig("1", "readPhone", "Host", "", "", "", "void"), 1);
    }

    /** Holds its activity in a field, where the aspect looks when the target is no activity. */
    static class Host implements PermissionResultHandler {
        final Activity activity;
        boolean ran;
        /**
         * 99 marks that no result has arrived yet.
         */
        int resultCode = 99;

        Host(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onPermissionResult(int requestCode, int resultCode, Object... args) {
            // The code is recorded only for request code 7, the code on readPhone's annotation.
            // Any other request stores 98, so a wrong code fails the -1 check.
            this.resultCode = requestCode == 7 ? resultCode : 98;
        }
    }

    @NeedsPermission(permissions = Manifest.permission.READ_PHONE_STATE, requestCode = 7)
    public void readPhone() {
    }

    private Object call(final Host host) throws Throwable {
        // The closure's run method plays the intercepted method body. The join point's this and
        // target are both the host.
        ProceedingJoinPoint joinPoint = new AroundClosure(new Object[]{Factory.makeJP(PART, host, host)}) {
            @Override
            public Object run(Object[] state) {
                host.ran = true;
                return null;
            }
        }.linkClosureAndJoinPoint(69648);
        // The annotation is read from readPhone, so the aspect sees the same permission and
        // request code a woven call would carry.
        NeedsPermission annotation = PermissionAspectTest.class.getMethod("readPhone").getAnnotation(NeedsPermission.class);
        return PermissionAspect.getInstance().aroundRequestPermission(joinPoint, annotation);
    }

    @Test
    public void grantedPermissionProceeds() throws Throwable {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Host host = new Host(activity);
        call(host);
        assertTrue(host.ran);
    }

    @Test
    public void deniedPermissionReportsMinusOne() throws Throwable {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        Host host = new Host(activity);
        // With the permission denied, the aspect asks for it instead of proceeding, and the call
        // returns null.
        assertNull(call(host));
        assertFalse(host.ran);

        // The denial is fed back under the same request code 7 that the annotation declared.
        PermissionHelper.onRequestPermissionsResult(activity, 7, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(-1, host.resultCode);
        assertFalse(host.ran);
    }
}
