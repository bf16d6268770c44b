/*
 * Builds a base URL from overridable scheme and host getters.
 */
package com.ximalaya.xmlyeducation.network

abstract class ServerConfig {
    open fun getScheme() = ""
    open fun getHost() = ""

    fun getBaseUrl(): String {
        return getScheme() + "://" + getHost()
    }
}
