package com.ximalaya.xmlyeducation.bean.usercommon

sealed class ResourceType constructor(val value: Int) {
    object Course : ResourceType(1)
    object Book : ResourceType(2)

    companion object {
        /**
         * Matches against the nested object instances. Returns null for an unknown value.
         */
        fun getResourceTypeBy(value: Int): ResourceType?{
            return listOf(Course, Book).find {
                return@find it.value == value
            }
        }
    }
}
