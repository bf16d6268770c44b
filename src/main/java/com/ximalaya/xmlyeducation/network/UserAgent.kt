/*
 * Supplies an app version tag built on each read, such as "qxt_2.0.1(<manufacturer>,Android30)" on
 * SDK 30. getUserAgent ignores its context and returns DeviceInfoUtil's user agent.
 */
package com.ximalaya.xmlyeducation.network

import android.content.Context
import android.os.Build
import com.ximalaya.xmlyeducation.app.MainApplication
import com.ximalaya.xmlyeducation.utils.DeviceInfoUtil

/**
 * userAgent
 */
class UserAgent {
    companion object {

        val appVersion: String
            get() = "qxt_2.0.1(" + DeviceInfoUtil.getEncodedManufacturer() + ",Android" + Build.VERSION.SDK_INT + ")"

        fun getUserAgent(context: Context = MainApplication.instance()): String {
            return DeviceInfoUtil.getUserAgent()
        }
    }

}
