/*
 * Minimal key type: anything that identifies a request by its URL.
 */
package com.ximalaya.ting.android.request;

public interface KeyProvider {
	String getUrl();
}
