/*
 * Handles the hideKeyboard action by hiding the soft keyboard from whichever view holds focus in
 * the container's activity, then reporting success through the result callback.
 */
package com.ximalaya.ting.android.hybridview.keyboard;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.HybridContainer;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.handler.BaseHandler;

import org.json.JSONObject;

public class HideKeyboardAction extends BaseHandler {
    @Override
    public void addListener(HybridContainer hybridContainer, final JSONObject config, final ResultCallback resultCallback,
                            final Component component, final String callbackKey) {

        super.addListener(hybridContainer, config, resultCallback, component, callbackKey);

        Activity activity = null;
        try {
            activity = hybridContainer.getActivityContext();
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

            // With no focused view there is no window token to pass, so nothing is hidden; any
            // exception, such as a null activity, is only printed.
            if(inputMethodManager != null && activity.getCurrentFocus() != null) {
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Success is reported even when hiding was skipped or failed, so the caller still gets an
        // answer.
        resultCallback.dispatch(NativeResponse.success());
    }
}
