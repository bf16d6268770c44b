/*
 * Marker interface with no members, passed to ResultCallback.onResult.
 */
package com.ximalaya.ting.android.hybridview;

public interface Result {

}
