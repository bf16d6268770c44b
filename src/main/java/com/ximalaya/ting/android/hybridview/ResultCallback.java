/*
 * Callback interface that receives a single Result through onResult.
 */
package com.ximalaya.ting.android.hybridview;

public interface ResultCallback {

    void onResult(Result result);

}
