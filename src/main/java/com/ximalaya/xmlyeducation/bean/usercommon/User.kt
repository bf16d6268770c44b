/*
 * Describes a comment author by name, numeric ID and optional avatar URL, creatable from a server
 * JSON object or from a Parcel in name, ID, photo order.
 */
package com.ximalaya.xmlyeducation.bean.usercommon

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.JsonObject

class User(val name: String,
           val id: Long,
           val profilePhotoUrl: String?): Parcelable {
    /**
     * Name is non-null in the class, so a null string read from the parcel throws.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readLong(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeLong(id)
        parcel.writeString(profilePhotoUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<User> {
        override fun createFromParcel(parcel: Parcel): User {
            return User(parcel)
        }

        override fun newArray(size: Int): Array<User?> {
            return arrayOfNulls(size)
        }

        /**
         * Returns a User on every path: a missing empName becomes an empty string and a missing
         * uid becomes -1.
         */
        fun createUserBy(jsonObject: JsonObject): User? {
            val name = jsonObject.get("empName")?.asString ?: ""
            val id = jsonObject.get("uid")?.asLong
            val profile = jsonObject.get("avatar")?.asString
            return User(name,id ?: -1L,profile)
        }
    }
}
