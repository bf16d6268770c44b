/*
 * Holds the users who liked something plus a like total that is clamped so it never goes below
 * zero. It can be built from a JSON object or from a Parcel, and it is written back in the same
 * list-then-count order.
 */
package com.ximalaya.xmlyeducation.bean.usercommon

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.JsonObject

class LikeInfo(likedBy: MutableList<User>, totalCount: Int) : Parcelable {
    var likedBy: MutableList<User> = likedBy
        set(value) {
            field = value

        }
    var totalCount: Int = 0
        set(value) {
            field = if (value < 0) {
                0
            } else {
                value
            }

        }

    /**
     * Routes the constructor argument through the clamping setter, so LikeInfo(list, -3) stores 0.
     */
    init {
        this.totalCount = totalCount
    }


    constructor(parcel: Parcel) : this(
            parcel.createTypedArrayList(User)!!,
            parcel.readInt()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(likedBy)
        parcel.writeInt(totalCount)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LikeInfo> {
        override fun createFromParcel(parcel: Parcel): LikeInfo {
            return LikeInfo(parcel)
        }

        override fun newArray(size: Int): Array<LikeInfo?> {
            return arrayOfNulls(size)
        }

        /**
         * A missing likedCount gives 0 and a missing likeUsers gives an empty list; the total is
         * taken as sent, not counted from the list.
         */
        fun createLikeInfoBy(jsonObject: JsonObject): LikeInfo {
            val totalCount = jsonObject.get("likedCount")?.asInt ?: 0
            val likedBy = jsonObject.get("likeUsers")?.asJsonArray?.mapNotNull {
                it.asJsonObject?.let { User.createUserBy(it) }
            } ?: listOf()
            return LikeInfo(likedBy.toMutableList(), totalCount)

        }

    }
}
