/*
 * Builds the cookie string and request headers sent with network requests. A lazily created
 * singleton gathers device, token, channel, OS, network, screen and COID values into a map, with
 * the device and token keys prefixed by cookieVersion. toCookieString joins that map into
 * key=value; pairs, and RequestHeaders combines the cookie with user-agent headers. The user id
 * and COID are read from MainApplication's account and cookie services on every call, so results
 * follow the current account.
 */
package com.ximalaya.xmlyeducation.utils

import android.content.Context
import android.net.Uri
import android.os.Build
import android.util.Pair
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.NetworkMonitor
import com.ximalaya.xmlyeducation.app.MainApplication
import com.ximalaya.xmlyeducation.app.ServiceKeys
import com.ximalaya.xmlyeducation.config.EnvironmentConfig
import com.ximalaya.xmlyeducation.network.NetworkManager
import com.ximalaya.xmlyeducation.service.account.AccountDelegate
import com.ximalaya.xmlyeducation.service.cookie.ICookieSyncManager
import java.util.Locale

class XiMaCookieManager private constructor() {

    fun setCookieVersion(version: Int) {
        cookieVersion = version
    }

    /**
     * Defaults to 4. Changing it renames the device and token keys; version 4 gives 4&_device and
     * 4&_token.
     */
    private var cookieVersion = 4

    companion object {

        val domains = setOf("service.example", "192.168.121.29")

        val instance: XiMaCookieManager by lazy { XiMaCookieManager() }
    }

    private val deviceKey: String
        get() = "${cookieVersion}&_device"

    private val tokenKey: String
        get() = "${cookieVersion}&_token"

    /**
     * Every key is put on each call, with an empty string wherever a lookup returns null. The
     * device and token values are Uri objects and reach the cookie through their toString.
     */
    fun buildParams(context: Context): Map<String, Any> {
        val params = mutableMapOf<String, Any>()
        val token = Uri.parse(buildUserKey())
        params.apply {
            put(deviceKey, Uri.parse(buildClientTag(context)))
            put(tokenKey, token ?: "")
            put("channel", EnvironmentConfig.instance.channel)
            put("impl", context.applicationContext.packageName)
            put("osversion", Build.VERSION.SDK_INT)
            put("XUM", DeviceInfoUtil.getEncodedMacAddress(context) ?: "")
            put("c-oper", Uri.encode(NetworkMonitor.getOperator(context)) ?: "")
            put("net-mode", NetworkMonitor.getNetworkMode(context).modeName ?: "")
            put("manufacturer", DeviceInfoUtil.getEncodedManufacturer() ?: "")
            put("res", DeviceInfoUtil.getScreenSize(context) ?: "")
            put("COID", readCoid() ?: "")
        }
        return params
    }

    /**
     * Pairs come out in the insertion order of buildParams' map, each followed by a semicolon, for
     * example channel=x;impl=y;.
     */
    fun toCookieString(skipIfNull: Boolean, context: Context): String? {
        val sb = StringBuilder()
        buildParams(context).run {
            if (isEmpty()) {
                return null
            }
            for (entry in entries) {
                if (skipIfNull && entry.value == null) {
                    continue
                }
                sb.append("${entry.key}=${entry.value};")
            }
        }
        return sb.toString()
    }

    private fun readCoid(): String? {
        val cookieSyncManager = MainApplication.instance().getService("cookie")
            as ICookieSyncManager?

        // The value is the part after the first '='
        val cookies = cookieSyncManager?.getCookie(NetworkManager.serverConfig.getBaseUrl())
        // With cookies "a=b=c" this gives "b=c". A string without '=' splits into one element, so
        // get(1) throws IndexOutOfBoundsException.
        val coid = cookies?.split("=", limit = 2)?.get(1)
        return coid
    }

    /**
     * Produces uid&coid. With no account and no COID, the result is "&null", because a null coid
     * is interpolated as text.
     */
    private fun buildUserKey(): String {
        val serviceProvider = MainApplication.instance()
        val account = serviceProvider.getService(ServiceKeys.accountKey) as AccountDelegate?
        val uid: Any = account?.currentAccount()?.userInfo?.uid ?: ""
        val coid = readCoid()
        return "${uid}&${coid}"
    }

    /**
     * Returns 0 when there is no account service or no signed-in user.
     */
    fun getUserId(): Long {
        val serviceProvider = MainApplication.instance()
        val account = serviceProvider.getService(ServiceKeys.accountKey) as AccountDelegate?
        return account?.currentAccount()?.userInfo?.uid ?: 0
    }

    /**
     * Yields a value such as android&<device token>&2.0.1, with the app version fixed both here
     * and in the user agent.
     */
    fun buildClientTag(context: Context): String {
        return "android&${DeviceInfoUtil.getDeviceToken(context)}&2.0.1"
    }

    class RequestHeaders {
        companion object {

            /**
             * Builds three headers on each call, recomputing the cookie every time so it reflects
             * the current account.
             */
            fun buildHeaders(): List<Pair<String, String?>> {
                val headers = mutableListOf<Pair<String, String?>>()
                headers.add(
                    Pair(
                        "user-agent",
                        formatUserAgent(
                            appVersion = "2.0.1",
                            deviceName = DeviceInfoUtil.getEncodedManufacturer() ?: "",
                            sdkVersion = Build.VERSION.SDK_INT
                        )
                    )
                )
                headers.add(Pair("x-user-agent", DeviceInfoUtil.getSystemInfo(MainApplication.instance())))
                headers.add(Pair("cookie", instance.toCookieString(false, MainApplication.instance().applicationContext)))
                return headers
            }

            /**
             * The US locale applies to %d, so digits stay ASCII, e.g. "qxt_2.0.1(Maker,Android28)".
             */
            fun formatUserAgent(appVersion: String, deviceName: String, sdkVersion: Int): String {
                return String.format(Locale.US, "qxt_%s(%s,Android%d)", appVersion, deviceName, sdkVersion)
            }
        }
    }

}
