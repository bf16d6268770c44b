package com.ximalaya.xmlyeducation.network.cache.exception

/**
 * A remote failure of a cached call; isCacheSuccess tells whether cached data was delivered before it.
 */
class CachedExceptionWrapper(val isCacheSuccess: Boolean, message: String?, cause: Throwable?) :
        Exception(message ?: cause?.message, cause)
