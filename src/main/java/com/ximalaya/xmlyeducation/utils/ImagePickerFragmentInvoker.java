package com.ximalaya.xmlyeducation.utils;

import android.support.v4.app.Fragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * The state order is controller, fragment, the value passed through Conversions.intObject, then the join
 * point. run ignores its own arguments.
 */
public class ImagePickerFragmentInvoker extends AroundClosure {
    public ImagePickerFragmentInvoker(Object[] objArr) {
        super(objArr);
    }

    @Override
    public Object run(Object[] objArr) {
        ImagePickerController.openGalleryFromFragment((ImagePickerController) this.state[0], (Fragment) this.state[1], Conversions.intValue(this.state[2]), (JoinPoint) this.state[3]);
        return null;
    }
}
