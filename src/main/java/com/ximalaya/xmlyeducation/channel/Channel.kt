/*
 * Holds a distribution channel's id, online flag, name and description as read-only values.
 */
package com.ximalaya.xmlyeducation.channel

class Channel(
        val id: String,
        val online: Boolean,
        val name: String,
        private val description: String) {

}
