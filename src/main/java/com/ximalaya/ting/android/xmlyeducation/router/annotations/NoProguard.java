/*
 * Empty marker interface; it declares no methods, so implementing it adds no behaviour.
 */
package com.ximalaya.ting.android.xmlyeducation.router.annotations;

public interface NoProguard {
}
