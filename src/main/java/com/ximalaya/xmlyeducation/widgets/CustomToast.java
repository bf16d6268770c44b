/*
 * Thin helpers that build a standard toast, show it at once and return it so the caller can cancel
 * it later. With a null context they show nothing and return null.
 */
package com.ximalaya.xmlyeducation.widgets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.Toast;

public class CustomToast extends Toast {
    public CustomToast(@NonNull Context context) {
        super(context);
    }

    public static Toast show(Context context, CharSequence text, int duration) {
        if (context == null) {
            return null;
        }
        Toast toast = Toast.makeText(context, text, duration);
        toast.show();
        return toast;
    }

    public static Toast show(Context context, int resId, int duration) {
        // The null check has to come first, because the string resource is resolved through the
        // context before delegating.
        return context == null ? null : show(context, context.getText(resId), duration);
    }

  public boolean isShowing(){
      return getView().isShown();
    }
}
