/*
 * Holds a Retrofit response, exposed typed here and untyped as the base raw value.
 */
package com.ximalaya.xmlyeducation.network.cache.wrapper

import retrofit2.Response

class ResponseWrapper<T>(
    isCache: Boolean,
     val response: Response<T>
) : CacheWrapper(isCache, response)
