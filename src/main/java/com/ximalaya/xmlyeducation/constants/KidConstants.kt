package com.ximalaya.xmlyeducation.constants

import com.ximalaya.xmlyeducation.config.AppConfig

object KidConstants {
    /** The base URL under which DocumentWebViewFragment loads a lesson's document HTML. */
    val LOCAL_HTML_URL: String get() = AppConfig.baseUrl
}
