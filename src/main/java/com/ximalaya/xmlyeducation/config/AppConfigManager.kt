package com.ximalaya.xmlyeducation.config

/**
 * Holds the one AppConfig of the running app.
 */
object AppConfigManager {
    val config: AppConfig by lazy { AppConfig() }
}
