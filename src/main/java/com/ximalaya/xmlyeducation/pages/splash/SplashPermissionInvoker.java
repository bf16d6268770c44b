/*
 * Holds the state that b packs, the activity at index 0 and the join point at index 1. When the
 * aspect proceeds, run ignores its own args and calls SplashActivity.initializeSdks with that
 * state.
 */
package com.ximalaya.xmlyeducation.pages.splash;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SplashPermissionInvoker extends AroundClosure {

    public SplashPermissionInvoker(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] closureState = this.state;
        SplashActivity.initializeSdks((SplashActivity) closureState[0], (JoinPoint) closureState[1]);
        return null;
    }

}
