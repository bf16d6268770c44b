/*
 * Runtime-visible method marker naming the permissions a call needs, the request code to report,
 * and whether a later grant reruns the call.
 */
package com.ximalaya.ting.android.permissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface NeedsPermission {
    String[] permissions();
    int requestCode() default 1;
    boolean proceedOnGrant() default false;
}
