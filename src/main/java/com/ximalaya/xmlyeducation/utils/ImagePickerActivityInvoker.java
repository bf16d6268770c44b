package com.ximalaya.xmlyeducation.utils;

import android.app.Activity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * The state order is controller, activity, the value passed through Conversions.intObject, then the join
 * point. run ignores its own arguments.
 */
public class ImagePickerActivityInvoker extends AroundClosure {
    public ImagePickerActivityInvoker(Object[] objArr) {
        super(objArr);
    }

    @Override
    public Object run(Object[] objArr) {
        ImagePickerController.openGalleryFromActivity((ImagePickerController) this.state[0], (Activity) this.state[1], Conversions.intValue(this.state[2]), (JoinPoint) this.state[3]);
        return null;
    }
}
