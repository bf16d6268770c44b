package com.ximalaya.xmlyeducation.utils.lazy

/**
 * Builds its value on the first get() and hands back the same one afterwards.
 */
abstract class LazyValue {

    private var value: Any? = null

    fun get(): Any {
        return value ?: createValue().also { value = it }
    }

    protected abstract fun createValue(): Any
}
