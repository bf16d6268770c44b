package com.ximalaya.ting.android.xmlyeducation.imagepicker;

/**
 * Result of a picker or preview screen: which screen, Activity.RESULT_OK or not, and its data.
 */
public interface ImagePickerCallback {
    void onResult(Class<?> source, int resultCode, Object[] data);
}
