/*
 * Base type pairing a value with a flag saying whether it came from cache.
 */
package com.ximalaya.xmlyeducation.network.cache.wrapper

abstract class CacheWrapper(val isCache: Boolean, val rawValue: Any?)
