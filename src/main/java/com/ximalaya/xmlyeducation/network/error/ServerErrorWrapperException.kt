package com.ximalaya.xmlyeducation.network.error

/**
 * A response whose ret is not 0: the server's code and msg, and the known error it maps to.
 */
class ServerErrorWrapperException(
        val serverRetCode: Int,
        val serverExceptionMessage: String?,
        val errorCode: ServerErrorCode?) : Exception(serverExceptionMessage)
