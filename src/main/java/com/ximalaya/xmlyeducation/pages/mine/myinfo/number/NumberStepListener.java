/*
 * Callbacks through which the phone-number change fragments ask their host to show the next step,
 * passing along the numbers, codes and token gathered so far.
 */
package com.ximalaya.xmlyeducation.pages.mine.myinfo.number;

import android.support.annotation.NonNull;

public interface NumberStepListener {
    void showSuccessStep();
    void showOldNumberStep(@NonNull String oldNumber);
    void showNewNumberStep(@NonNull String token, @NonNull String oldCode, @NonNull String oldNumber);
    void showSmsVerifyStep(@NonNull String token, @NonNull String oldNumber, @NonNull String newNumber, @NonNull String oldCode);
    void showOldVerifyStep(@NonNull String oldNumber);
}
