/*
 * A comment that may answer another user and another comment, adding those two optional fields to
 * the base comment. It is built either from a server JSON object, which must carry an ID and an
 * author, or from a Parcel whose layout is the base layout followed by the two extras.
 */
package com.ximalaya.xmlyeducation.bean.usercommon

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.JsonObject
import com.ximalaya.xmlyeducation.utils.readNullableBoolean

class SubCommon(id: Long,
                from: User,
                description: String?,
                replyTime: String?,
                isLiked: Boolean?,
                canDelete: Boolean?,
                val replyTo: User?,
                val parentCommentID: Long?) : Comment(id, from, description, replyTime, isLiked, canDelete) {
    /**
     * Reads the six base fields first, in the base write order, then the replied-to user and the
     * parent ID; reordering either side corrupts the result.
     */
    constructor(parcel: Parcel) : this(
            parcel.readLong(),
            parcel.readParcelable(User::class.java.classLoader)!!,
            parcel.readString(),
            parcel.readString(),
            parcel.readNullableBoolean(),
            parcel.readNullableBoolean(),
            parcel.readParcelable(User::class.java.classLoader),
            parcel.readValue(Long::class.java.classLoader) as? Long) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeParcelable(replyTo, flags)
        // writeValue tags the value with its type, so a null parent ID is written and read back as
        // null.
        parcel.writeValue(parentCommentID)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SubCommon> {
        override fun createFromParcel(parcel: Parcel): SubCommon {
            return SubCommon(parcel)
        }

        override fun newArray(size: Int): Array<SubCommon?> {
            return arrayOfNulls(size)
        }

        /**
         * Returns null when commentId or user is absent. Missing like and delete flags become
         * false rather than null, createTime is read as a string, and parentCommentId feeds
         * parentCommentID through the local named replyTo.
         */
        fun createSubUserCommenBy(jsonObject: JsonObject): SubCommon? {
            val id = jsonObject.get("commentId")?.asLong
            val description = jsonObject.get("content")?.asString
            val replyTime = jsonObject.get("createTime")?.asString
            val isLiked = jsonObject.get("likeRel")?.asBoolean ?: false
            val canDelete = jsonObject.get("isCanDelete")?.asBoolean ?: false
            val replyTo = jsonObject.get("parentCommentId")?.asLong
            val from = jsonObject.get("user")?.asJsonObject?.let { User.createUserBy(it) }
            val replyToUser = jsonObject.get("parentUser")?.asJsonObject?.let { User.createUserBy(it) }
            if (id != null && from != null) {
                return SubCommon(id, from, description, replyTime, isLiked, canDelete, replyToUser, replyTo)
            }
            return null
        }
    }
}
