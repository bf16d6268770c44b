/*
 * Common result shape: a body plus optional metadata, both untyped.
 */
package com.ximalaya.ting.android.request;

public interface Result {
	Object getBody();
	Object getMetadata();
}
