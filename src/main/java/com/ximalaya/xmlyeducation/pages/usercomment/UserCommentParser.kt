/*
 * Fetches a comment's detail and its paged replies as raw Gson objects, then turns those responses
 * into the detail and reply beans. The request methods only return Observables. The caller
 * subscribes and hands each response to the matching parse method, which stores state and returns
 * the ret and msg fields. replyCommentList builds up across calls: the first list parse creates
 * it, later parses append to it, and removeReply deletes from it. No shown method resets either
 * field to null.
 */
package com.ximalaya.xmlyeducation.pages.usercomment

import com.google.gson.JsonObject
import com.ximalaya.xmlyeducation.bean.usercommon.ReplyComment
import com.ximalaya.xmlyeducation.bean.usercommon.ReplyCommentList
import com.ximalaya.xmlyeducation.bean.usercommon.User
import com.ximalaya.xmlyeducation.bean.usercommon.UserCommentDetail
import com.ximalaya.xmlyeducation.network.ApiClient
import io.reactivex.Observable

class UserCommentParser {
    // 评论详情数据
    var detail: UserCommentDetail? = null
        private set
    // 回复列表数据，默认为null
    var replyCommentList: ReplyCommentList? = null
        private set

    // 1.请求评论详情接口
    fun requestCommentDetail(type: Int, commentId: Long, targetId: Long): Observable<JsonObject> {
        return ApiClient.getInstance().serverApi.getCommentDetail(type, commentId, targetId)
    }

    // 2.请求评论回复列表接口
    fun requestReplyList(type: Int, commentId: Long, targetId: Long, PageIndex: Int, pageSize: Int): Observable<JsonObject> {
        return ApiClient.getInstance().serverApi.listReplys(type, commentId, targetId, PageIndex, pageSize)
    }

    // 3.评论详情返回结果分析
    fun parseDetailResponse(jsonObject: JsonObject): Pair<Int?, String?> {
        // 返回状态分析
        val ret = jsonObject.get("ret")?.asInt
        val msg = jsonObject.get("msg")?.asString
        // data数据分析
        val dataObject = jsonObject.get("data")?.takeIf { !it.isJsonNull }?.asJsonObject
        val commentId = dataObject?.get("commentId")?.asLong
        val content = dataObject?.get("content")?.asString
        val createTime = dataObject?.get("createTime")?.asLong
        val likedCount = dataObject?.get("likedCount")?.asInt
        val user = parseUser(dataObject?.get("user")?.asJsonObject)
        val likeUsers = dataObject?.get("likeUsers")?.asJsonArray
        val likePhotoCount = likeUsers?.size()
        val likePhotoList = ArrayList<User>()
        // parseUser returns null only for a null object, so every like entry yields a User in
        // likePhotoList.
        likeUsers?.forEach { eachLikeUser ->
            parseUser(eachLikeUser.asJsonObject)?.run {
                likePhotoList.add(this)
            }
        }
        val likeRel = dataObject?.get("likeRel")?.asBoolean
        val isCanDelete = dataObject?.get("isCanDelete")?.asBoolean
        val replyCount = dataObject?.get("replyCount")?.asInt
        detail = UserCommentDetail(commentId, content, createTime, likedCount, likePhotoList, likeRel, isCanDelete, replyCount, user)
        // detail is assigned even when ret is non-zero, so callers must check ret themselves.
        return Pair(ret, msg)
    }
    // user数据
    private fun parseUser(jsonObject: JsonObject?): User? {
        // 1. 检测是否为空
        if (jsonObject == null) return null
        // 2. 解析数据
        var empName = jsonObject.get("empName")?.asString
        // A missing uid becomes -1 and a missing empName becomes an empty string, but avatar may
        // stay null.
        val uid = jsonObject.get("uid")?.asLong ?: -1L
        val avatar = jsonObject.get("avatar")?.asString
        if (empName == null) empName = ""
        // 3. 创建user对象
        return User(empName, uid, avatar)
    }

    // 4.回复列表更新与分析
    fun parseReplyListResponse(jsonObject: JsonObject): Triple<Int?, String?, List<ReplyComment>> {
        val ret = jsonObject.get("ret")?.asInt
        val msg = jsonObject.get("msg")?.asString
        val dataObject = jsonObject.get("data")?.takeIf { !it.isJsonNull }?.asJsonObject
        val totalCount = dataObject?.get("totalCount")?.asInt
        val dataListArray = dataObject?.get("dataList")?.asJsonArray

        val replyCommentArray = ArrayList<ReplyComment>()
        dataListArray?.forEach { eachDataObject ->
            val eachData = eachDataObject.asJsonObject
            val commentId = eachData.get("commentId")?.asLong
            val content = eachData.get("content")?.asString
            val createTime = eachData.get("createTime")?.asLong
            val likeRel = eachData.get("likeRel")?.asBoolean
            val isCanDelete = eachData.get("isCanDelete")?.asBoolean
            val parentCommentId = eachData.get("parentCommentId")?.asLong
            val parentUser = parseUser(eachData.get("parentUser")?.asJsonObject)
            val user = parseUser(eachData.get("user")?.asJsonObject)
            val eachReplyComment = ReplyComment(
                commentId,
                content,
                createTime,
                likeRel,
                isCanDelete,
                parentUser,
                parentCommentId,
                user
            )
            replyCommentArray.add(eachReplyComment)
        }
        // The first call keeps that page's totalCount. Later calls append items only, so
        // totalCount is not refreshed. For example, two pages of 10 leave 20 items held. The cast
        // relies on dataList being the ArrayList created here.
        if (replyCommentList == null) {
            replyCommentList = ReplyCommentList(totalCount, replyCommentArray)
        } else {
            (replyCommentList!!.dataList as MutableList<ReplyComment>).addAll(replyCommentArray)
        }
        // Returns only this page's parsed items, not the whole accumulated list.
        return Triple(ret, msg, replyCommentArray)
    }

    // 5. 判断是否成功
    fun isSuccess(jsonObject: JsonObject?): Boolean {
        if (jsonObject == null) return false
        val ret = jsonObject.get("ret")?.asInt
        // Only ret equal to 0 counts as success. A null object or a missing ret gives false.
        return ret != null && ret == 0
    }

    // 6. 解析单条回复数据
    fun parseReplyResponse(jsonObject: JsonObject): Triple<Int?, String?, ReplyComment?> {
        val ret = jsonObject.get("ret")?.asInt
        val msg = jsonObject.get("msg")?.asString
        // A missing or non-zero ret returns a null reply without reading data.
        if (ret == null || ret != 0) {
            return Triple(ret, msg, null)
        }
        if (!jsonObject.has("data")) {
            return Triple(ret, msg, null)
        }
        val data = jsonObject.get("data")?.asJsonObject
        val commentId = data?.get("commentId")?.asLong
        val content = data?.get("content")?.asString
        val createTime = data?.get("createTime")?.asLong
        val likeRel = data?.get("likeRel")?.asBoolean
        val isCanDelete = data?.get("isCanDelete")?.asBoolean
        val parentCommentId = data?.get("parentCommentId")?.asLong
        val parentUser = parseUser(data?.get("parentUser")?.asJsonObject)
        val user = parseUser(data?.get("user")?.asJsonObject)
        val eachReplyComment = ReplyComment(
            commentId,
            content,
            createTime,
            likeRel,
            isCanDelete,
            parentUser,
            parentCommentId,
            user
        )
        // The parsed reply is only returned. This method does not add it to replyCommentList.
        return Triple(ret, msg, eachReplyComment)
    }

    // 7. 删除回复列表某条数据
    fun removeReply(commentId: Long) {
        // If the id equals the detail's own commentId, the list is left alone. A null detail, or a
        // null id on it, lets the search run.
        if (detail?.commentId == null || detail?.commentId!! != commentId) {
            val iterator = (replyCommentList?.dataList as MutableList<ReplyComment>?)?.iterator()
            iterator?.run {
                while (this.hasNext()) {
                    val each = this.next()
                    // Only the first reply with a matching id is removed. totalCount then drops by
                    // one, for example from 12 to 11, and the method returns. With no match,
                    // nothing changes.
                    if (each.commentId != null && each.commentId == commentId) {
                        // 在这里删掉
                        this.remove()
                        // 删除之后还需要进行关于replyCommentList的修改
                        replyCommentList?.run {
                            if (this.totalCount != null) {
                                this.totalCount = (this.totalCount!! - 1)
                            }
                        }
                        return
                    }
                }
            }
        }
    }
}
