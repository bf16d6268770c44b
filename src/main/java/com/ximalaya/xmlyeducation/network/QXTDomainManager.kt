package com.ximalaya.xmlyeducation.network

import com.ximalaya.xmlyeducation.config.env.EnvironmentConfig

/**
 * 管理器
 */
class QXTDomainManager private constructor(): ServerConfig() {
    companion object {
        /**
         * SYNCHRONIZED lazy init, so threads racing on first access still share one instance.
         */
        val instance: QXTDomainManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            QXTDomainManager()
        }
    }

    /**
     * Chosen once when the instance is created; only setEnvironment changes it later.
     */
    private var environment: ServerEnvironment =
        if (EnvironmentConfig.getInstance().isProduction()) ServerEnvironment.ProductionEnvironment
        else ServerEnvironment.TestEnvironment

    private var scheme: UrlScheme = UrlScheme.HttpsScheme


    fun setEnvironment(environment: ServerEnvironment) {
        this.environment = environment
    }

    fun setScheme(scheme: UrlScheme) {
        this.scheme = scheme
    }

    fun getHttpsUrl(): String {
        return "https://" + getHost()
    }

    /**
     * Depends only on the environment, not on host or scheme, and uses plain http.
     */
    fun getApiUrl(): String {
        return when(environment) {
            ServerEnvironment.TestEnvironment -> "http://mobile.test.example/"
            ServerEnvironment.ProductionEnvironment -> "http://mobile.example/"
        }
    }

    override fun getScheme(): String {
        return scheme.scheme
    }

    override fun getHost(): String {
        return environment.host
    }

    sealed class UrlScheme(val scheme: String) {
        object HttpsScheme: UrlScheme("https")
    }

    /**
     * getApiUrl's when covers these two objects, so a new environment needs a branch there.
     */
    sealed class ServerEnvironment(val host: String) {
        object TestEnvironment: ServerEnvironment(host = "test.campus.example")
        object ProductionEnvironment: ServerEnvironment(host = "campus.example")
    }

}
