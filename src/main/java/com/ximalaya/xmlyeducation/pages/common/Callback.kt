/*
 * Generic callback: onResult carries a success flag with a value, and onError carries a code and
 * message.
 */
package com.ximalaya.xmlyeducation.pages.common

interface Callback<T> {
    fun onResult(success: Boolean, t: T)
    fun onError(code: Int, message: String)
}
