/*
 * Fills the cache's reference slot with a soft reference, so the value survives while memory
 * allows; subclasses can change how that reference is built.
 */
package com.ximalaya.xmlyeducation.utils.cache

import java.lang.ref.SoftReference

abstract class SoftReferenceCache<T : Any> : ReferenceCache<T, SoftReference<T>>() {

    override fun createReference(value: T): SoftReference<T> {
        return createSoftReference(value)
    }

    protected open fun createSoftReference(value: T): SoftReference<T> {
        return SoftReference(value)
    }

}
