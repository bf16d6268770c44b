/*
 * Launches the comment input screen, reads back what it returns, and patches the comment list held
 * by the view model. bindCommentEditText turns an EditText into a tap target that checks purchase
 * flags, notifies the host activity, and then calls startCommentInputActivity, which starts
 * CommentInputActivity with request code 1000. handleActivityResult must receive that code's
 * result; it parses the returned JSON on an IO thread and reports to a CommentResultListener on
 * the main thread. Request code 1001 carries results from the comment detail screen and goes to
 * the same listener. addReplyToComment and addCommentToTop change viewModel.comments in place and
 * then reassign it.
 */
package com.ximalaya.xmlyeducation.pages.usercomment.helper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v4.app.Fragment
import android.widget.EditText
import com.ximalaya.xmlyeducation.R
import com.ximalaya.xmlyeducation.bean.usercommon.SubCommon
import com.ximalaya.xmlyeducation.bean.usercommon.User
import com.ximalaya.xmlyeducation.bean.usercommon.UserComment
import com.ximalaya.xmlyeducation.pages.audioplay.AudioPlayActivity
import com.ximalaya.xmlyeducation.pages.coursealbum.CourseAlbumActivity
import com.ximalaya.xmlyeducation.pages.discover.classes.member.MemberPageActivity
import com.ximalaya.xmlyeducation.pages.usercomment.CommentInputActivity
import com.ximalaya.xmlyeducation.pages.usercomment.UserCommentDetailFragment
import com.ximalaya.xmlyeducation.pages.usercomment.viewmodel.UserCommentFragmentViewModel
import com.ximalaya.xmlyeducation.utils.json.JsonParsing
import com.ximalaya.xmlyeducation.utils.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

@Suppress("MemberVisibilityCanBePrivate")
class CommentReplyHelper {

    /**
     * The static helpers and the extra keys live here. Each key is prefixed with the class's
     * qualified name, so it cannot clash with extras that other screens put under short names.
     */
    companion object {

        /**
         * qualifiedName is nullable; if it were null, the string templates below would start with
         * the text "null".
         */
        private val className = CommentReplyHelper::class.qualifiedName

        /**
         * These keys are read back from the result intent in handleActivityResult and
         * restoreReplyDraft.
         */
        val userCommentJsonKey: String = "$className.EXTRA_KEY_STRING_USER_COMMENT_JSON_STRING"
        val isReplyKey: String = "$className.EXTRA_KEY_BOOLEAN_IS_REPLY"
        val commentIdReplyToKey: String = "$className.EXTRA_KEY_LONG_COMMENT_ID_REPLY_TO"
        val userIdReplyToKey: String = "$className.EXTRA_KEY_LONG_USER_ID_REPLY_TO"
        val commentContentKey: String = "$className.EXTRA_KEY_STRING_COMMENT_CONTENT"

        fun openMemberPage(activity: Activity, userId: Long) {
            activity.startActivity(Intent(activity, MemberPageActivity::class.java).putExtra("user_id", userId))
        }

        /**
         * An id of -1 or lower is ignored, since -1 is the "no id" default used when reading ids
         * from intents. Nothing happens when the fragment is detached and activity is null.
         */
        fun openMemberPageFromFragment(fragment: Fragment, userId: Long) {
            if (userId > -1) {
                fragment.activity?.let { openMemberPage(it, userId) }
            }
        }


        /**
         * Changes the matching comment in place; the list object itself stays the same. If no
         * comment has the id, the value is still reassigned and the cache still cleared. A null
         * replyCount becomes 1; for example, 3 becomes 4.
         */
        fun addReplyToComment(commentId: Long, reply: SubCommon?, viewModel: UserCommentFragmentViewModel) {
            if (reply != null) {
                val tempComment = viewModel.comments.value?.firstOrNull { commentId == it.id }
                tempComment?.let {
                    val replies = it.replys?.toMutableList() ?: mutableListOf()
                    replies.add(reply)
                    it.replyCount = it.replyCount?.plus(1) ?: 1
                    it.replys = replies
                }
                viewModel.comments.value = viewModel.comments.value // to notify
                viewModel.userNameCache.clear()
            }
        }

        /**
         * Works on a copy, so observers get a new list with the comment at index 0. When there is
         * no list yet, the result holds only this comment.
         */
        fun addCommentToTop(comment: UserComment, viewModel: UserCommentFragmentViewModel) {
            val comments = viewModel.comments.value?.toMutableList() ?: mutableListOf()
            comments.add(0, comment)
            viewModel.comments.value = comments
        }

        fun openCommentInputFromViewModel(fragment: Fragment,
                                          viewModel: UserCommentFragmentViewModel,
                                          commentIdReplyTo: Long?,
                                          userNameReplyTo: String?,
                                          userIdReplyTo: Long?,
                                          rootCommentId: Long?,
                                          commentToShow: String?) {
            // Does nothing if the view model has no resource yet.
            viewModel.resource.value?.let {
                openCommentInputFromResource(fragment, it, commentIdReplyTo, userNameReplyTo, userIdReplyTo, rootCommentId, commentToShow)
            }

        }

        fun openCommentInputFromResource(fragment: Fragment,
                                         bindResource: UserCommentFragmentViewModel.Resource,
                                         commentIdReplyTo: Long?,
                                         userNameReplyTo: String?,
                                         userIdReplyTo: Long?,
                                         rootCommentId: Long?,
                                         commentToShow: String?) {
            // resourceType must already hold a value; the !! throws if it is null.
            startCommentInputActivity(fragment,
                    bindResource.resourceId,
                    bindResource.resourceType.value!!,
                    commentIdReplyTo,
                    userNameReplyTo,
                    userIdReplyTo,
                    rootCommentId,
                    commentToShow)
        }

        /**
         * The nulls default to a plain new comment, which is how bindCommentEditText calls it.
         */
        fun startCommentInputActivity(fragment: Fragment,
                                      resourceId: Long,
                                      resourceType: Int,
                                      commentIdReplyTo: Long? = null,
                                      userNameReplayTo: String? = null,
                                      userIdReplyTo: Long? = null,
                                      rootCommentId: Long? = null,
                                      commentToShow: String? = null) {

            // The comment id and user name must both be given for a reply, or both be null for a
            // new comment. A mixed pair throws before anything is started. userIdReplyTo and
            // rootCommentId are not checked.
            val isReply = if (commentIdReplyTo == null && userNameReplayTo == null) {
                false
            } else if (commentIdReplyTo != null && userNameReplayTo != null) {
                true
            } else {
                throw IllegalArgumentException("commentIDReplyTo 与 userNameReplayTo 必须同时传递 或者 同时为空")
            }

            // A detached fragment launches nothing.
            fragment.activity?.let {
                val intent = Intent(it.baseContext, CommentInputActivity::class.java)
                with(CommentInputActivity) {
                    intent.putExtra(resourceTypeKey, resourceType)
                    intent.putExtra(resourceIdKey, resourceId)
                    // Reply extras are added only for a reply, so a new comment's intent has no
                    // reply-to keys.
                    if (isReply) {
                        intent.putExtra(commentIdReplyToKey, commentIdReplyTo)
                        intent.putExtra(usernameReplyToKey, userNameReplayTo)
                        intent.putExtra(userIdReplyToKey, userIdReplyTo)
                        intent.putExtra(rootCommentIdKey, rootCommentId)
                        intent.putExtra(commentToShowKey, commentToShow)
                    }
                }

                // handleActivityResult matches on this request code 1000.
                fragment.startActivityForResult(intent, 1000)
            }
        }
    }

    /**
     * Because the field cannot take focus, a tap runs the click listener and does not open the
     * keyboard in place.
     */
    fun bindCommentEditText(fragment: Fragment,
                            resourceId: Long,
                            resourceType: Int,
                            editText: EditText) {
        editText.isFocusable = false
        editText.setOnClickListener {
            // Hosts other than AudioPlayActivity are gated by CourseAlbumActivity.needBuy;
            // AudioPlayActivity uses its trialRestricted flag. When a host is blocked, it shows a
            // toast and returns without launching.
            if (fragment.activity is CourseAlbumActivity) {
                if (CourseAlbumActivity.needBuy) {
                    ToastUtils.showToast(fragment.activity as Context, R.string.excute_buy, 0);
                    return@setOnClickListener
                }
            } else if(fragment.activity is AudioPlayActivity){
                if (AudioPlayActivity.trialRestricted) {
                    ToastUtils.showToast(fragment.activity as Context, R.string.excute_buy, 0);
                    return@setOnClickListener
                }
            }else{
                if (CourseAlbumActivity.needBuy) {
                    ToastUtils.showToast(fragment.activity as Context, R.string.excute_buy, 0);
                    return@setOnClickListener
                }
            }
            // The host is told in this order: input is starting, commenting is disabled (false),
            // then the input screen is launched.
            fragment.activity?.let {
                if (it is OnCommentInputStartListener) {
                    it.onCommentInputStart()
                }
                if (it is OnCommentEnabledListener) {
                    it.onCommentEnabledChanged(false)
                }
                startCommentInputActivity(fragment,
                        resourceId,
                        resourceType)
            }
        }
    }


    /**
     * Only request codes 1000 and 1001 are handled; any other code is ignored.
     */
    fun handleActivityResult(listener: CommentResultListener,
                             requestCode: Int,
                             resultCode: Int,
                             intent: Intent?) {

        when (requestCode) {
            1000 -> {
                // isReply is read before resultCode is checked so that every failure path can
                // restore the reply draft. It is null when the intent is null.
                val isReply = intent?.getBooleanExtra(isReplyKey, false)
                if (resultCode == Activity.RESULT_OK) {
                    val userCommentJson = intent?.getStringExtra(userCommentJsonKey)
                    // An OK result with no JSON counts as a failed commit.
                    if (userCommentJson == null) {
                        restoreReplyDraft(isReply, intent, listener)
                        listener.onCommitFailed()
                        return
                    }
                    // The JSON is parsed off the main thread, and the listener is called back on
                    // the main thread.
                    JsonParsing.parseJsonSingle(userCommentJson)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ userCommentJsonObject ->

                                if (userCommentJsonObject.get("ret") != null && userCommentJsonObject.get("ret").asInt == 0) {

                                    val dataJson = userCommentJsonObject.get("data")?.asJsonObject

                                    if (isReply == true) {
                                        // -1 is the default for a missing extra and is mapped to
                                        // null, which reports a failure and no reply.
                                        val replyToCommentId = intent?.getLongExtra(CommentReplyHelper.commentIdReplyToKey, -1)
                                                ?.let { if (it == -1L) null else it }
                                        if (replyToCommentId != null) {
                                            // If "data" is absent, the listener gets a null reply.
                                            listener.onReplyAdded(replyToCommentId, dataJson?.let { SubCommon.createSubUserCommenBy(it) })
                                        } else {
                                            listener.onCommitFailed()
                                        }

                                    } else {
                                        listener.onCommentAdded(dataJson?.let { UserComment.createUserCommentBy(it) })
                                    }
                                } else {
                                    restoreReplyDraft(isReply, intent, listener)
                                    listener.onCommitFailed(userCommentJsonObject.get("msg")?.asString)
                                }

                            }, {
                                // A parse error reports a failure without restoring the draft.
                                it.printStackTrace()
                                listener.onCommitFailed()
                            })

                } else if (resultCode == 2) {
                    restoreReplyDraft(isReply, intent, listener)
                    listener.onCommitFailed()
                }
            }

            // Results from the comment detail screen, which is not started from this class.
            1001 -> {
                if (resultCode == Activity.RESULT_OK) {
                    val isChanged = intent?.getBooleanExtra(UserCommentDetailFragment.keyMainCommentDelete, false)
                    val commentId = intent?.getLongExtra(UserCommentDetailFragment.keyCommentId, -1)
                    // A deleted main comment goes to onCommentStateChanged. If the id extra is
                    // missing, the id passed is -1, because only a null intent skips the call.
                    if (isChanged == true) {
                        commentId?.let {
                            listener.onCommentStateChanged(it, isChanged)
                        }
                    } else {
                        val likeUsers = intent?.getParcelableArrayListExtra<User>(UserCommentDetailFragment.keyLikeUsers)
                        val replies = intent?.getParcelableArrayListExtra<SubCommon>(UserCommentDetailFragment.keyReplies)
                        // -1 stands in when the count extra or the intent is missing.
                        val repliesCount = intent?.getIntExtra(UserCommentDetailFragment.keyRepliesCount, -1)
                        // This stays three-valued: null when keyLikeRel was not sent, so the
                        // listener can tell "absent" from false.
                        val hasMore = if (intent?.hasExtra(UserCommentDetailFragment.keyLikeRel) == true) {
                            intent.getBooleanExtra(UserCommentDetailFragment.keyLikeRel, false)
                        } else {
                            null
                        }
                        commentId?.let {
                            listener.onCommentsLoaded(it, likeUsers, replies, repliesCount ?: -1, hasMore)
                        }
                    }
                }
            }
            else -> {

            }
        }
    }

    /**
     * Restores only replies. userIdReplyTo is -1 when its extra is missing.
     */
    private fun restoreReplyDraft(isReply: Boolean?, intent: Intent?, listener: CommentResultListener) {
        if (intent != null && isReply == true) {
            val userIdReplyTo = intent.getLongExtra(userIdReplyToKey, -1)
            val commentContent: String = intent.getStringExtra(commentContentKey)
            listener.onReplyDraftRestored(userIdReplyTo, commentContent)
        }
    }

    /**
     * The callback target for handleActivityResult. Each path calls exactly one of these methods.
     */
    interface CommentResultListener {

        fun onReplyAdded(commentId: Long, reply: SubCommon?)

        fun onCommentAdded(comment: UserComment?)

        fun onReplyDraftRestored(userIdReplyTo: Long, replyContent: String)

        fun onCommentsLoaded(commentId: Long,
                             likeUsers: ArrayList<User>?,
                             replies: ArrayList<SubCommon>?,
                             repliesCount: Int,
                             hasMore: Boolean?)

        fun onCommentStateChanged(commentId: Long, isChanged: Boolean)

        /**
         * msg defaults to null when there is no server message to show.
         */
        fun onCommitFailed(msg: String? = null): Unit
    }

    /**
     * The host activity may implement this; bindCommentEditText checks it with "is" before
     * calling.
     */
    interface OnCommentInputStartListener {
        fun onCommentInputStart()
    }

    /**
     * bindCommentEditText only ever passes false, just before it starts the input screen.
     */
    interface OnCommentEnabledListener {
        fun onCommentEnabledChanged(isEnabled: Boolean)
    }
}
