/*
 * An empty marker interface; it declares nothing and adds no behaviour.
 */
package com.ximalaya.ting.android.xmlyeducation.basiccore.utils;

public interface NoProguard {
}
