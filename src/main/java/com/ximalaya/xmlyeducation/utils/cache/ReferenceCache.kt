/*
 * Holds one lazily built value behind a reference: get returns the referent while it survives,
 * otherwise builds a fresh value and wraps it again.
 */
package com.ximalaya.xmlyeducation.utils.cache

import java.lang.ref.Reference

/**
 * Reference Cache
 */
abstract class ReferenceCache<T, R : Reference<T>> {

    private var reference: R? = null

    fun get(): T {
        // The local keeps a strong hold on the value, so it cannot be collected between being
        // built and being returned.
        var value = reference?.get()
        if (value == null) {
            value = createValue()
            reference = createReference(value)
        }
        @Suppress("UNCHECKED_CAST")
        return value as T
    }

    protected abstract fun createValue(): T

    protected abstract fun createReference(value: T): R
}
