/*
 * Android FileProvider subclass that adds no behaviour of its own.
 */
package com.ximalaya.ting.android.xmlyeducation;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
	
}
