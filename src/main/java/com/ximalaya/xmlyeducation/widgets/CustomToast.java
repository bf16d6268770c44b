package com.ximalaya.xmlyeducation.widgets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.Toast;

public class CustomToast extends Toast {
    public CustomToast(@NonNull Context context) {
        super(context);
    }

  public boolean isShowing(){
      // Needs setView first, because a Toast built with this constructor has no view until then.
      return getView().isShown();
    }
}
