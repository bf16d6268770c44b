/*
 * Provides a dialog whose window is resized to four fifths of the screen width each time it is
 * shown, plus a small builder that holds a context, a theme resource (R.style.dialog by default)
 * and a cancelable flag that starts as true.
 */
package com.ximalaya.xmlyeducation.app.update;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.AndroidUtils;
import com.ximalaya.xmlyeducation.R;

public class ProportionalDialog extends Dialog {

    public static class DialogBuilder {

        private Context context;
        private int themeResId;
        private boolean cancelable = true;

        public DialogBuilder(Context context) {
            this.context = context;
            this.themeResId = R.style.dialog;
        }

        public DialogBuilder setCancelable(boolean cancelabel) {
            this.cancelable = cancelabel;
            return this;
        }
    }

    protected ProportionalDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void show() {
        super.show();
        // The window attributes are read and written back only after super.show() has run, so the
        // new width applies to the window as displayed.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        int w = AndroidUtils.getScreenWidth(getContext());
        // Multiplying before dividing keeps integer precision: a 1080-pixel screen gives 1080 * 4
        // / 5 = 864.
        attributes.width = (w * 4 / 5);
        getWindow().setAttributes(attributes);
    }


}
