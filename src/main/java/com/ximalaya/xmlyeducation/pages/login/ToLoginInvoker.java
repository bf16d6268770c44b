/*
 * Wraps a captured activity and join point as an AspectJ around-closure, so running it calls
 * VerifyCodeActivity.doToLogin with those two values and returns null.
 */
package com.ximalaya.xmlyeducation.pages.login;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ToLoginInvoker extends AroundClosure {
    public ToLoginInvoker(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        VerifyCodeActivity.doToLogin((VerifyCodeActivity) state[0], (JoinPoint) state[1]);
        return null;
    }
}
