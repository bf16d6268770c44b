/*
 * Callback that reports payment progress as a value against a total, and reports completion.
 */
package com.ximalaya.xmlyeducation.pages.coursealbum;

public interface PayListener {

    void onPayProgress(double progress, long total);

    void onPaySuccess();
}
