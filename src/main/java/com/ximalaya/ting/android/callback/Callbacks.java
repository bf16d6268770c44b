/*
 * Holds a single-method callback type that reports a boolean outcome.
 */
package com.ximalaya.ting.android.callback;

public interface Callbacks {
	public interface BooleanCallback {
		public void onResult(boolean result);
	}
}
