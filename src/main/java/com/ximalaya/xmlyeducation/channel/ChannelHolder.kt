package com.ximalaya.xmlyeducation.channel

class ChannelHolder {
    companion object EnvironmentConfig {

        // Distribution channel this build is published through, created on first access
        val current: Channel by lazy {
            // Fixed values; every access returns this one instance.
            Channel("co-and-f5", true, "tencentMarket", "腾讯应用商店")
        }
    }
}
