/*
 * Holds a nullable typed value, also exposed untyped as the base raw value.
 */
package com.ximalaya.xmlyeducation.network.cache.wrapper

class TypeWrapper<T>(isCache: Boolean, val typedValue: T?) : CacheWrapper(isCache, typedValue)
