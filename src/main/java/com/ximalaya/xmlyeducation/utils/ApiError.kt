/*
 * Defines a closed set of three error kinds, each carrying a numeric code and a message, and each
 * subclass substitutes its own fixed default text when the message is null.
 */
package com.ximalaya.xmlyeducation.utils

/**
 * 错误base类,将错误划分为三大类型
 */
sealed class ApiError(private val errorCode: Int, val errorMessage: String?) {

    companion object {
        object ApiErrorCodes {
            private const val unknownCode: Int = -1
            /**
             * Codes can be read anywhere but set only inside this object, so network, server and
             * internal errors carry 1, 2 and 3.
             */
            var networkCode: Int = 1
                private set
            var serverCode: Int = 2
                private set
            var internalCode: Int = 3
                private set
        }
    }

    class NetworkError(message: String? = null) : ApiError(ApiErrorCodes.networkCode, message ?: "网络异常")

    class ServerError(message: String? = null) : ApiError(ApiErrorCodes.serverCode, message ?: "服务器异常")

    class InternalError(message: String? = null) : ApiError(ApiErrorCodes.internalCode, message ?: "内部错误")

}
