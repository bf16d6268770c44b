/*
 * Drives a comment-detail screen: it loads one comment with its first 10 replies, pages in more
 * replies, and posts, deletes and likes comments through the server API, passing results to the
 * view. Each request runs on the io scheduler and delivers its result on the Android main thread.
 * The parser in model keeps the last parsed detail and reply list, and the getters read that
 * shared state, so they give empty, null or -1 until clearReplies succeeds. The paging fields are
 * set by clearReplies and moved forward by reload, so reload depends on clearReplies having run
 * first.
 */
package com.ximalaya.xmlyeducation.pages.usercomment

import android.view.View
import com.google.gson.JsonObject
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.LogUtils
import com.ximalaya.xmlyeducation.bean.BaseBean
import com.ximalaya.xmlyeducation.bean.usercommon.SubCommon
import com.ximalaya.xmlyeducation.bean.usercommon.User
import com.ximalaya.xmlyeducation.bean.usertrack.helper.SimpleTrackHelper
import com.ximalaya.xmlyeducation.network.ApiClient
import com.ximalaya.xmlyeducation.network.error.ServerErrorCode
import com.ximalaya.xmlyeducation.network.error.ServerErrorWrapperException

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class UserCommentPresenter(view: UserCommentContract.View,
                           private val sourceType: Int,
                           val trackId: Long,
                           private val commentId: Long) : UserCommentContract.CommentModel {

    /**
     * Parses responses and keeps the parsed detail and reply list that the rest of the presenter
     * reads.
     */
    val model: UserCommentParser = UserCommentParser()
    val view: UserCommentContract.View = view

    /**
     * The three paging fields stay null until clearReplies succeeds. After that, loadedReplyCount
     * is how many replies are loaded and hasMore says whether reload can fetch more.
     */
    var loadedReplyCount: Int? = null
    var totalReplyCount: Int? = null
    var hasMore: Boolean? = null


    /**
     * Loads the detail and the first 10 replies at once. Nothing reaches the view unless both
     * requests finish.
     */
    override fun clearReplies() {
        val detailObservable = model.requestCommentDetail(sourceType, trackId, commentId)
        val replysObservable = model.requestReplyList(sourceType, trackId, commentId, 0, 10)
        // Only the detail response's code decides success. A code not found by getErrorByCode
        // throws IllegalArgumentException, which ends up in the retry branch, not the toast
        // branch.
        Observable.zip(detailObservable, replysObservable, BiFunction<JsonObject, JsonObject, Any> { detailRes, replysRes ->
            val replysCode = model.parseDetailResponse(detailRes)
            // The return value is discarded here; the parsed list is read later from
            // model.replyCommentList.
            model.parseReplyListResponse(replysRes)
            when (replysCode.first) {
                0 -> {
                    Any()
                }
                else -> {
                    val error = ServerErrorCode.getErrorByCode(replysCode.first ?: -1) ?: throw IllegalArgumentException()
                    throw ServerErrorWrapperException(error.code, replysCode.second, error)
                }
            }

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Any> {
                    override fun accept(t: Any) {
                        val detailResponse = model.detail
                        val responses = model.replyCommentList
                        // A short first page (for example 7 items) counts as everything loaded. A
                        // full page sets loadedReplyCount to 10.
                        responses?.dataList?.size?.let {
                            if (it < 10) {
                                hasMore = false
                                loadedReplyCount = it
                            } else loadedReplyCount = 10

                        }
                        // totalCount overrides the hasMore value set above. For example, a total
                        // of 25 gives hasMore = true, and a total of 10 gives false.
                        responses?.totalCount?.let {
                            totalReplyCount = it
                            hasMore = it > 10
                            view.showLikeState(hasMore)
                        }
                        view.showCommentDetail(detailResponse, responses)
                        LogUtils.log("UserCommentPresenter", "receive common detail and replys")
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(t: Throwable) {
                        t.printStackTrace()
                        // A server error code means the comment can't be shown, so the screen only
                        // reports it. Any other failure offers a retry that shows loading and runs
                        // clearReplies again.
                        if (t is ServerErrorWrapperException) {
                            view.showToast("评论不存在")
                            view.onLoadFinished()
                        } else {
                            view.showStatus(10, -1, "", View.OnClickListener {
                                view.showLoading()
                                clearReplies()
                            })
                        }
                    }
                })
    }

    /**
     * On a successful response the reply is removed from the parser's list. The view is told the
     * result either way.
     */
    override fun removeReply(replyId: Long) {
        ApiClient.getInstance().serverApi.deleteComment(sourceType, trackId, replyId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<JsonObject> {
                    override fun accept(t: JsonObject) {
                        val success = model.isSuccess(t)
                        if (success) {
                            model.removeReply(replyId)

                        }
                        view.updateLikeCount(success, replyId)
                        //向源接口发送评论统计记录信息
                        SimpleTrackHelper.instance.comentRecord(trackId, 2)

                    }
                }, object : Consumer<Throwable> {
                    override fun accept(t: Throwable) {
                        t.printStackTrace()
                        view.updateLikeCount(false, replyId)
                    }
                })
    }

    /**
     * Both fields are null if the detail hasn't loaded yet.
     */
    override fun getReplyTarget(): ReplyTarget {
        val comment = model.detail
        return ReplyTarget(comment?.commentId,comment?.user?.name)

    }

    /**
     * The text goes to the server as a form-encoded reply to replyCommentId.
     */
    override fun addReply(text: CharSequence, replyCommentId: Long) {
        ApiClient.getInstance().serverApi.addComment("application/x-www-form-urlencoded; charset=UTF-8",
                sourceType, trackId, text.toString()
                , replyCommentId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<JsonObject> {
                    override fun accept(t: JsonObject) {
                        view.hideLoading()
                        val data = model.parseReplyResponse(t)
                        // parseReplyResponse gives code, error message and the new reply. Only
                        // code 0 with a reply object counts as added.
                        if (data.first == 0 && data.third != null) {
                            view.showReplyAdded(data.third!!)
                            //向源接口发送评论统计记录信息
                            SimpleTrackHelper.instance.comentRecord(trackId, 1)
                        } else {
                            // The typed text is handed back so the dialog can reopen with it. No
                            // message means nothing is shown.
                            data.second?.let { error -> view.showReplyDialog(text, error) }
                        }
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(t: Throwable) {
                        view.hideLoading()
                        t.printStackTrace()
                        view.showLoading10()
                    }
                })
    }

    /**
     * Returns true before the first load, while hasMore is still null.
     */
    override fun isLoading(): Boolean {
        return hasMore ?: true
    }

    override fun reload() {
        // Requests the next 10 replies, passing loadedReplyCount (or 0 when unset) together with
        // the page size 10.
        val replysObservable = model.requestReplyList(sourceType, trackId, commentId, loadedReplyCount
                ?: 0, 10)
        replysObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<JsonObject> {
                    override fun accept(t: JsonObject) {
                        val reply = model.parseReplyListResponse(t)
                        if (reply.first == 0) {
                            // This advances the counters only when loadedReplyCount is set.
                            // Example: with 10 loaded out of 25, next = 20, so hasMore stays true.
                            // On the following call next = 30, which is at least 25, so
                            // loadedReplyCount becomes 25 and hasMore becomes false.
                            loadedReplyCount?.plus(10)?.let { next ->
                                if (next >= totalReplyCount ?: 0) {
                                    loadedReplyCount = totalReplyCount
                                    hasMore = false
                                } else {
                                    hasMore = true
                                    loadedReplyCount = next
                                }
                            }
                            view.showReplies(reply.third)
                            view.showLikeState(hasMore)
                        } else {
                            // A non-zero code with no message fails silently.
                            reply.second?.let {
                                view.showToast(it)
                            }
                        }
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(t: Throwable) {
                        t.printStackTrace()
                        view.showLoading10()
                    }
                })
    }

    /**
     * Returns a new list, so changes made by the caller don't reach model.detail. It is empty when
     * the detail is missing.
     */
    override fun getLikedUsers(): ArrayList<User> {
        val arrayListOf = ArrayList<User>()
        val comment = model.detail
        comment?.likeUsers?.forEach { t -> arrayListOf.add(t) }
        return arrayListOf
    }

    override fun setLiked(targetId: Long, liked: Boolean) {
        // The local flag changes before the request and is reverted if the request fails.
        model.detail?.likeRel = liked
        // Both branches send type 2 and restore likeRel to its old value on failure, but they
        // report back through different view methods.
        if (liked) {
            ApiClient.getInstance().serverApi.like(targetId.toString(), 2).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Consumer<BaseBean> {
                        override fun accept(t: BaseBean) {
                            view.showLikeState(true)
                        }
                    }, object : Consumer<Throwable> {
                        override fun accept(t: Throwable) {
                            t.printStackTrace()
                            model.detail?.likeRel = !liked
                            view.showLikeState(false)
                        }
                    })
        } else {
            ApiClient.getInstance().serverApi.cancelLike(targetId.toString(), 2).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Consumer<BaseBean> {
                        override fun accept(t: BaseBean) {
                            view.setRefreshing(true)
                        }
                    }, object : Consumer<Throwable> {
                        override fun accept(t: Throwable) {
                            t.printStackTrace()
                            model.detail?.likeRel = !liked
                            view.setRefreshing(false)
                        }
                    })
        }

    }

    /**
     * Maps each loaded reply to a SubCommon. A missing id becomes -1 and a missing user becomes a
     * placeholder User.
     */
    override fun getSubComments(): ArrayList<SubCommon> {
        val arrayListOf = ArrayList<SubCommon>()
        val replyCommentList = model.replyCommentList
        replyCommentList?.dataList?.forEach { item ->
            val subCommon = SubCommon(item.commentId ?: -1,
                    item.user ?: User("", -1, ""),
                    item.content,
                    "${item.createTime}",
                    item.likeRel,
                    item.isCanDelete,
                    item.parentUser,
                    item.parentCommentId)
            arrayListOf.add(subCommon)
        }
        return arrayListOf
    }

    override fun getReplyCount(): Int {
        // -1 means the reply list hasn't been loaded, which is different from a real count of 0.
        return model.replyCommentList?.totalCount ?: -1
    }

    /**
     * Returns the comment's like flag, or null before the detail loads.
     */
    override fun getFollowState(): Boolean? {
        return model.detail?.likeRel
    }
}
