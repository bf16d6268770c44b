/*
 * Base for comments: holds author, text, time and nullable like and delete flags, and writes them
 * to a Parcel in a fixed order that the parcel constructor reads back and subclasses extend.
 * delete removes this comment from a resource on the server.
 */
package com.ximalaya.xmlyeducation.bean.usercommon

import android.os.Parcel
import android.os.Parcelable

import com.ximalaya.xmlyeducation.bean.usertrack.helper.SimpleTrackHelper
import com.ximalaya.xmlyeducation.network.ApiClient
import com.ximalaya.xmlyeducation.utils.readNullableBoolean
import com.ximalaya.xmlyeducation.utils.writeNullableBoolean

import io.reactivex.Single

abstract class Comment constructor(
        val id: Long,
        val from: User,
        val description: String?,
        val replyTime: String?,
        var isLiked: Boolean?,
        val canDelete: Boolean?) : Parcelable {

    /**
     * Yields true only when the response's "ret" is 0, and false if it differs or is missing. The
     * tracking record runs for every response that arrives, whatever its ret, but is skipped when
     * the request errors.
     */
    fun delete(sourceID:Long, sourceType: ResourceType): Single<Boolean> {
        return ApiClient.getInstance()
                .serverApi
                .deleteComment(sourceType.value,sourceID,id).flatMap {
                    SimpleTrackHelper.instance.comentRecord(sourceID,2)
                    Single.just(it.get("ret")?.asInt == 0)
                }

    }


    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readParcelable(User::class.java.classLoader)!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readNullableBoolean(),
        parcel.readNullableBoolean())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeParcelable(from, flags)
        parcel.writeString(description)
        parcel.writeString(replyTime)
        parcel.writeNullableBoolean(isLiked)
        parcel.writeNullableBoolean(canDelete)
    }



    override fun describeContents(): Int {
        return 0
    }


}
