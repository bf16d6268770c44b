/*
 * Fills the cache with a weak reference, so the value is rebuilt once nothing else holds it
 * strongly.
 */
package com.ximalaya.xmlyeducation.utils.cache

import java.lang.ref.WeakReference

abstract class WeakReferenceCache<T : Any> : ReferenceCache<T, WeakReference<T>>() {
    override fun createReference(value: T): WeakReference<T> {
        return createWeakReference(value)
    }

    protected open fun createWeakReference(value: T) = WeakReference(value)
}
