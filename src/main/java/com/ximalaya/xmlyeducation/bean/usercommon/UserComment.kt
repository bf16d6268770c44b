/*
 * Models a top-level comment on a resource: it extends Comment with like info, nested replies and
 * a reply count, and it builds instances from server JSON. commit posts a new comment and
 * getComments fetches one page. Both read the "ret" code, fail the Single when it is missing or
 * non-zero, and hand the "data" payload to createUserCommentBy. The Parcel constructor must read
 * fields in the same order writeToParcel writes them: the superclass fields first, then likeInfo,
 * the replies and the reply count. like and unlike report success only when the server's ret is 0.
 */
package com.ximalaya.xmlyeducation.bean.usercommon

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonObject
import com.ximalaya.xmlyeducation.bean.usertrack.helper.SimpleTrackHelper
import com.ximalaya.xmlyeducation.network.ApiClient
import com.ximalaya.xmlyeducation.network.error.ServerErrorCode
import com.ximalaya.xmlyeducation.network.error.ServerErrorWrapperException
import io.reactivex.Single
import java.io.IOException

class UserComment : Comment, Parcelable {

    val likeInfo: LikeInfo?
    var replys: List<SubCommon>?
    var replyCount: Int?

    companion object CREATOR : Parcelable.Creator<UserComment> {
        // Target type sent to the like and cancel-like endpoints, so the server treats the id as a
        // comment id.
        const val TYPE_COMMENT = 2
        override fun createFromParcel(parcel: Parcel): UserComment {
            return UserComment(parcel)
        }

        override fun newArray(size: Int): Array<UserComment?> {
            return arrayOfNulls(size)
        }

        // Posts content against sourceId/sourceType, with replyId left null unless a reply target
        // is given. A missing ret fails the Single with IOException. A non-zero ret fails it with
        // ServerErrorWrapperException, which carries the code, the server msg and the error mapped
        // from the code.
        fun commit(
            sourceId: Long,
            sourceType: ResourceType,
            content: String,
            replyId: Long? = null
        ): Single<UserComment?> {
            return ApiClient.getInstance().serverApi
                .addComment(
                    "application/x-www-form-urlencoded; charset=UTF-8",
                    sourceType.value,
                    sourceId,
                    content,
                    replyId
                ).map {
                    val code = it.get("ret")?.asInt
                        ?: throw IOException("服务器异常")
                    // On success, the comment is recorded for sourceId through SimpleTrackHelper
                    // before the "data" object is parsed into the result.
                    if (code == 0) {
                        // 评论记录
                        SimpleTrackHelper.instance.comentRecord(
                            sourceId, 1
                        )
                        it.get("data")?.asJsonObject?.let {
                            createUserCommentBy(it)
                        }
                    } else {
                        val errorCode = ServerErrorCode.getErrorByCode(code)
                        val msg = it.get("msg")?.asString
                        throw ServerErrorWrapperException(code, msg, errorCode)
                    }
                }
        }

        // page and pageSize are passed straight to listComments. If "data" or "dataList" is
        // absent, the result is an empty mutable list. Entries that createUserCommentBy rejects
        // are dropped by mapNotNull, so a page can hold fewer than pageSize items.
        fun getComments(
            type: ResourceType, sourceId: Long, page: Int, pageSize: Int,
        ): Single<MutableList<UserComment>> {
            return ApiClient.getInstance().serverApi
                .listComments(type.value, sourceId, page, pageSize)
                .map {
                    val code = it.get("ret")?.asInt
                        ?: throw IOException("网络请求失败")
                    if (code == 0) {
                        it.get("data")?.asJsonObject?.get(
                            "dataList"
                        )
                            ?.asJsonArray?.mapNotNull {
                                it.asJsonObject?.let {
                                    createUserCommentBy(it)
                                }
                            }?.toMutableList() ?: mutableListOf()
                    } else {
                        val msg = it.get("msg")?.asString
                        throw ServerErrorWrapperException(code, msg, ServerErrorCode.getErrorByCode(code))
                    }
                }
        }

        // Only commentId and user are required; every other absent field stays null. For example,
        // an object with commentId 5 but no "user" returns null. Replies are parsed through
        // SubCommon, and any that it rejects are skipped.
        fun createUserCommentBy(jsonObject: JsonObject): UserComment? {
            val commentId = jsonObject.get("commentId")?.asLong
            val content = jsonObject.get("content")?.asString
            val createTime = jsonObject.get("createTime")?.asString
            val likeInfo = LikeInfo.CREATOR.createLikeInfoBy(jsonObject)
            val likeRel = jsonObject.get("likeRel")?.asBoolean
            val isCanDelete = jsonObject.get("isCanDelete")?.asBoolean
            val replyCount = jsonObject.get("replyCount")?.asInt
            val user = jsonObject.get("user")?.asJsonObject?.let { User.CREATOR.createUserBy(it) }
            val subs = jsonObject.get("replys")?.asJsonArray?.mapNotNull {
                SubCommon.CREATOR.createSubUserCommenBy(it.asJsonObject)
            }
            return if (commentId == null || user == null) {
                null
            } else {
                UserComment(
                    commentId,
                    user,
                    content,
                    createTime,
                    likeRel,
                    isCanDelete,
                    likeInfo,
                    subs, replyCount
                )
            }
        }
    }

    /**
     * The shared fields go to Comment; likeInfo, replys and replyCount are kept on this class.
     */
    constructor(
        id: Long,
        from: User,
        description: String?,
        replyTime: String?,
        isLiked: Boolean?,
        canDelete: Boolean?,
        likeInfo: LikeInfo?,
        replys: List<SubCommon>?,
        replyCount: Int?
    ) : super(id, from, description, replyTime, isLiked, canDelete) {
        this.likeInfo = likeInfo
        this.replyCount = replyCount
        this.replys = replys
    }

    /**
     * replyCount is read with readValue, so a null count survives the round trip.
     */
    constructor(parcel: Parcel) : super(parcel) {
        likeInfo = parcel.readParcelable(LikeInfo::class.java.classLoader)
        replys = parcel.createTypedArrayList(SubCommon.CREATOR)
        replyCount = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    /**
     * Emits true when ret is 0 and false otherwise. Transport errors reach subscribers as Single
     * errors.
     */
    fun like(): Single<Boolean> {
        return ApiClient.getInstance().serverApi
            .like(id.toString(), TYPE_COMMENT)
            .flatMap { Single.just(it.ret == 0) }
    }

    /**
     * Mirrors like, but uses the cancel-like endpoint and the same comment type.
     */
    fun unlike(): Single<Boolean> {
        return ApiClient.getInstance().serverApi
            .cancelLike(id.toString(), TYPE_COMMENT)
            .flatMap { Single.just(it.ret == 0) }
    }

    /**
     * The write order must stay in step with the Parcel constructor, or the fields will be read
     * back misaligned.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(likeInfo, flags)
        dest.writeTypedList(replys)
        dest.writeValue(replyCount)
    }

    override fun describeContents(): Int {
        return 0
    }
}
