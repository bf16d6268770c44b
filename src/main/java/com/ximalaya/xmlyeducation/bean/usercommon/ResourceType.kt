/*
 * Resource kinds, each with the integer code sent to the server.
 */
package com.ximalaya.xmlyeducation.bean.usercommon

sealed class ResourceType constructor(val value: Int) {
    object Course : ResourceType(1)
    object Book : ResourceType(2)

    companion object {
        /**
         * Scans nested objects by reflection; 2 gives Book, and an unknown code gives null.
         */
        fun getResourceTypeBy(value: Int): ResourceType?{
            return ResourceType::class.nestedClasses.map {
                it.objectInstance
            }.filterIsInstance(ResourceType::class.java).find {
                return@find it.value == value
            }
        }
    }
}
