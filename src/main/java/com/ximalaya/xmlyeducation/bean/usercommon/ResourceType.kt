package com.ximalaya.xmlyeducation.bean.usercommon

sealed class ResourceType constructor(val value: Int) {
    object Course : ResourceType(1)
    object Book : ResourceType(2)

    companion object {
        /**
         * Matches against the nested object instances via Java reflection (kotlin-reflect is not on the class path). Returns null for an unknown
         * value.
         */
        fun getResourceTypeBy(value: Int): ResourceType?{
            return ResourceType::class.java.declaredClasses.filter { ResourceType::class.java.isAssignableFrom(it) }.map {
                it.getField("INSTANCE").get(null)
            }.filterIsInstance(ResourceType::class.java).find {
                return@find it.value == value
            }
        }
    }
}
