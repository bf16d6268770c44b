/*
 * Singleton ServerConfig that decides server addresses. When EnvironmentConfig.getServer() returns
 * a value, it wins for the HTTPS URL, the API URL, the scheme and the host. Otherwise the mutable
 * environment and scheme fields decide. The environment starts from isProduction and can be
 * changed later through setEnvironment.
 */
package com.ximalaya.xmlyeducation.network

import com.ximalaya.xmlyeducation.config.EnvironmentConfig
import java.net.URI

/**
 * 管理器
 */
class NetworkManager private constructor(): ServerConfig() {
    companion object {
        val instance: NetworkManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            NetworkManager()
        }

        /**
         * Exposes the same singleton, typed as ServerConfig.
         */
        val serverConfig: ServerConfig
            get() = instance
    }

    /**
     * Chosen once at construction; later changes go only through setEnvironment.
     */
    private var environment: ServerEnvironment =
        if (EnvironmentConfig.instance.isProduction()) ServerEnvironment.ProductionEnvironment
        else ServerEnvironment.TestEnvironment

    private var scheme: UrlScheme = UrlScheme.HttpsScheme


    fun setEnvironment(environment: ServerEnvironment) {
        this.environment = environment
    }

    fun setScheme(scheme: UrlScheme) {
        this.scheme = scheme
    }

    fun getHttpsUrl(): String {
        return EnvironmentConfig.getServer() ?: "https://" + getHost()
    }

    /**
     * Without the server setting it depends only on the environment, not on host or scheme, and
     * uses plain http.
     */
    fun getApiUrl(): String {
        return EnvironmentConfig.getServer() ?: when(environment) {
            ServerEnvironment.TestEnvironment -> "http://mobile.test.example/"
            ServerEnvironment.ProductionEnvironment -> "http://mobile.example/"
        }
    }

    /**
     * The server setting (EnvironmentConfig.getServer), when given, decides scheme and host.
     */
    override fun getScheme(): String {
        // URI throws URISyntaxException if the setting is not a valid URI, and the same applies to
        // getHost.
        return EnvironmentConfig.getServer()?.let { URI(it).scheme } ?: scheme.scheme
    }

    override fun getHost(): String {
        return EnvironmentConfig.getServer()?.let { URI(it).rawAuthority } ?: environment.host
    }

    /**
     * HTTPS is the only scheme defined.
     */
    sealed class UrlScheme(val scheme: String) {
        object HttpsScheme: UrlScheme("https")
    }

    sealed class ServerEnvironment(val host: String) {
        object TestEnvironment: ServerEnvironment(host = "test.campus.example")
        object ProductionEnvironment: ServerEnvironment(host = "campus.example")
    }

}
