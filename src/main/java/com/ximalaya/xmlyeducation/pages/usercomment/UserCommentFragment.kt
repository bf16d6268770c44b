/*
 * Shows the comments of one resource in a RecyclerView and keeps them in step with a view model
 * that it shares with its parent fragment. The comments LiveData drives the list: row 0 is an
 * input box, row 1 is a header, and every later row is one comment. Presenter callbacks, like
 * toggles and deletions change that list or replace it, then write it back to the LiveData, so
 * onCommentsChanged redraws the adapter. A local broadcast, pull-to-refresh and load-more all call
 * into the same view model. Input-start and comment-enabled events are passed on to the host
 * activity only when it implements the matching listener.
 */
package com.ximalaya.xmlyeducation.pages.usercomment

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ximalaya.xmlyeducation.R
import com.ximalaya.xmlyeducation.app.MainApplication
import com.ximalaya.xmlyeducation.app.ServiceKeys
import com.ximalaya.xmlyeducation.bean.usercommon.Comment
import com.ximalaya.xmlyeducation.bean.usercommon.ResourceType
import com.ximalaya.xmlyeducation.bean.usercommon.SubCommon
import com.ximalaya.xmlyeducation.bean.usercommon.User
import com.ximalaya.xmlyeducation.bean.usercommon.UserComment
import com.ximalaya.xmlyeducation.pages.audioplay.AudioPlayActivity
import com.ximalaya.xmlyeducation.pages.coursealbum.CourseAlbumActivity
import com.ximalaya.xmlyeducation.pages.usercomment.helper.CommentReplyHelper
import com.ximalaya.xmlyeducation.pages.usercomment.helper.CommentReplyHelper.CommentResultListener
import com.ximalaya.xmlyeducation.pages.usercomment.helper.CommentReplyHelper.OnCommentEnabledListener
import com.ximalaya.xmlyeducation.pages.usercomment.helper.CommentReplyHelper.OnCommentInputStartListener
import com.ximalaya.xmlyeducation.pages.usercomment.viewmodel.UserCommentFragmentViewModel
import com.ximalaya.xmlyeducation.service.account.AccountDelegate
import com.ximalaya.xmlyeducation.utils.DpUtils
import com.ximalaya.xmlyeducation.utils.ToastUtils
import com.ximalaya.xmlyeducation.utils.TextFormatUtils
import com.ximalaya.xmlyeducation.views.usercommon.CommonLikeView
import com.ximalaya.xmlyeducation.views.usercommon.SecondaryUserCommonItemView
import com.ximalaya.xmlyeducation.widgets.CustomDialog
import com.ximalaya.xmlyeducation.widgets.CustomToast
import com.ximalaya.xmlyeducation.widgets.ShapedImageView
import com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.SwipeLoadMoreListener
import com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.SwipeRefreshListener
import com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.SwipeToLoadLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList

/**
 * Implements the three CommentReplyHelper callback interfaces so the presenter can report comment
 * results, input starts and enable changes back to this fragment once bindCommentEditText has been
 * given the fragment.
 */
class UserCommentFragment : Fragment(), OnCommentEnabledListener, OnCommentInputStartListener, CommentResultListener {

    /**
     * Assigned in onCreateView. The broadcast receiver, the holders' like callbacks and
     * onCommentsChanged all use it, so they must not run before the view exists.
     */
    lateinit var recyclerView: RecyclerView

    /**
     * Stays null until onCreateView assigns it, so every use goes through a safe call.
     */
    var swipeLayout: SwipeToLoadLayout? = null
        private set

    /**
     * Handles only the refresh action. It enables refresh, shows the refreshing state and jumps
     * back to row 0, so the input row is visible.
     */
    private val refreshBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // Intents that are null or have no action are ignored.
            if (intent == null || intent.action == null) return

            when (intent.action) {
                "action.comment.refresh" -> {
                    swipeLayout?.setRefreshEnabled(true)
                    swipeLayout?.setRefreshing(true)
                    recyclerView.scrollToPosition(0)
                }
            }
        }
    }
    /**
     * A single helper instance is shared by both input holders, which bind their edit text through
     * it, and by onActivityResult, which hands it every activity result.
     */
    val presenter: CommentReplyHelper = CommentReplyHelper()

    /**
     * Registers on the application context's LocalBroadcastManager. onDetach unregisters the same
     * receiver, so refresh broadcasts arrive only while the fragment is attached.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        MainApplication.instance().run {
            LocalBroadcastManager.getInstance(applicationContext)
                .registerReceiver(refreshBroadcastReceiver, IntentFilter("action.comment.refresh"))
        }
    }


    override fun onDetach() {
        super.onDetach()
        MainApplication.instance().run {
            LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(refreshBroadcastReceiver)
        }
    }

    /**
     * The toast is shown before the null checks, so it appears even when the reply or the view
     * model is missing. The helper only inserts the reply when both are present.
     */
    override fun onReplyAdded(commentId: Long, common: SubCommon?) {
        val viewModel = viewModel
        Toast.makeText(context,"评论成功", Toast.LENGTH_SHORT).show()
        if (common == null || viewModel == null) return

        CommentReplyHelper.addReplyToComment(commentId, common, viewModel)
    }

    /**
     * A new top-level comment is put at the head of the shared list by the helper, but only when
     * both the comment and the view model exist.
     */
    override fun onCommentAdded(comment: UserComment?) {
        val viewModel = viewModel
        Toast.makeText(context,"评论成功", Toast.LENGTH_SHORT).show()
        if (comment == null || viewModel == null) return

        CommentReplyHelper.addCommentToTop(comment, viewModel)
    }

    /**
     * A null message falls back to the default failure text.
     */
    override fun onCommitFailed(message: String?) {
        Toast.makeText(context,if (message == null) "评论失败" else message, Toast.LENGTH_SHORT).show()
    }

    /**
     * The cache is cleared before the put, so it holds at most one draft, keyed by the user being
     * replied to. The reply listener in the adapter reads it back only for that same user.
     */
    override fun onReplyDraftRestored(userId: Long, content: String) {
        val viewModel = viewModel

        viewModel?.userNameCache?.run {
            clear()
            put(userId, content)
        }
    }

    /**
     * Merges fresh data into the comment with the matching id, in place. A null list or flag
     * leaves the old value alone, and a count of 0 or less keeps the old replyCount. For example,
     * 5 replies and count 5 store the first 3 replies and replyCount 5.
     */
    override fun onCommentsLoaded(commentId: Long, likedUsers: ArrayList<User>?, replies: ArrayList<SubCommon>?, count: Int, liked: Boolean?) {
        val viewModel = viewModel

        viewModel?.comments?.value?.find { commentId == it.id }
            ?.run {
                if (likedUsers != null ) {
                    likeInfo?.likedBy = likedUsers
                    likeInfo?.totalCount = likedUsers.size
                }
                if (replies != null) {
                    // Keeps at most three inline replies. bindComment adds a "view all" link when
                    // replyCount is greater than 3, so the full set is reached through the detail
                    // screen.
                    if(replies.size >3) {
                        replys = replies.subList(0,3)
                    }else{
                        replys = replies
                    }
                }
                if (count > 0) replyCount = count
                if (liked != null) isLiked = liked
            }

        // Writing the same list instance back is what notifies observers. The in-place edits above
        // do not trigger onCommentsChanged by themselves.
        viewModel?.comments?.value = viewModel?.comments?.value
    }

    /**
     * Removes the first comment whose id matches, if any, whatever removed holds. The cast needs
     * the LiveData's list to be mutable at runtime.
     */
    override fun onCommentStateChanged(commentId: Long, removed: Boolean) {
        val viewModel = viewModel

        viewModel?.comments?.value?.run {
            val indexOf = indexOfFirst {
                commentId == it.id
            }
            if (indexOf >= 0) {
                (this as MutableList<UserComment>).removeAt(indexOf)
            }
        }

        // Reassigns the edited list so observers redraw.
        viewModel?.comments?.value = viewModel?.comments?.value

    }


    /**
     * Looks up the view model scoped to the parent fragment, so the parent and this fragment share
     * one instance. The result is null when there is no parent fragment, which is why every caller
     * uses safe calls.
     */
    val viewModel: UserCommentFragmentViewModel?
        get() = parentFragment?.let {
            ViewModelProviders.of(it).get(UserCommentFragmentViewModel::class.java)
        }

    /**
     * The view model calls onComplete when loading finishes. It stops the load-more spinner and
     * shows a toast through ToastUtils.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val viewModel = viewModel

        viewModel?.onComplete = {
            swipeLayout?.setLoadingMore(false)
            ToastUtils.showToast(activity)
        }

    }

    /**
     * Passes the event up only when the host activity implements OnCommentInputStartListener;
     * otherwise nothing happens.
     */
    override fun onCommentInputStart() {
        val activity = activity
        if (activity != null && activity is OnCommentInputStartListener) {
            activity.onCommentInputStart()
        }
    }

    /**
     * Same forwarding rule for enable changes: activities that do not implement
     * OnCommentEnabledListener are skipped.
     */
    override fun onCommentEnabledChanged(enabled: Boolean) {
        val activity = activity
        if (activity != null && activity is OnCommentEnabledListener) {
            activity.onCommentEnabledChanged(enabled)
        }
    }

    /**
     * Input row for users allowed to comment. The edit text is bound to the presenter only in init
     * and only if the resource is already known, since onBindViewHolder does nothing for this
     * holder.
     */
    class CommentInputHolder(fragment: UserCommentFragment, inflater: LayoutInflater, parent: ViewGroup?)
        : RecyclerView.ViewHolder(inflater.inflate(R.layout.layout_user_common_common_item, parent, false)){

        init {
            val accountDelegate =
                MainApplication.instance().getService<AccountDelegate>(ServiceKeys.accountKey)

            val resource = fragment.viewModel?.resource?.value
            if (resource != null) {
                fragment.presenter.bindCommentEditText(
                        fragment,
                    resource.resourceId,
                    resource.resourceType.value,
                    itemView.findViewById<AppCompatEditText>(R.id.appcompatEditTextInput)
                )
            }

            // The signed-in user's avatar is loaded. A missing account, user info or avatar leaves
            // the default avatar placeholder.
            Glide.with(itemView.context)
                .load(accountDelegate?.currentAccount()?.userInfo?.avatar)
                .apply(RequestOptions.placeholderOf(R.drawable.icon_default_avatar))
                .into(itemView.findViewById<ShapedImageView>(R.id.shapedImageViewProfilePhoto))
        }
    }

    /**
     * Input row built from the alternative layout. The adapter chooses it when purchase is needed
     * or trial access is restricted; its binding and avatar steps match CommentInputHolder.
     */
    class SecondaryInputHolder(fragment: UserCommentFragment, inflater: LayoutInflater, parent: ViewGroup?)
        : RecyclerView.ViewHolder(inflater.inflate(R.layout.layout_user_common_common_item1, parent, false)){

        init {
            val accountDelegate =
                MainApplication.instance().getService<AccountDelegate>(ServiceKeys.accountKey)

            val resource = fragment.viewModel?.resource?.value
            if (resource != null) {
                fragment.presenter.bindCommentEditText(
                    fragment,
                    resource.resourceId,
                    resource.resourceType.value,
                    itemView.findViewById<AppCompatEditText>(R.id.appcompatEditTextInput)
                )
            }

            Glide.with(itemView.context)
                .load(accountDelegate?.currentAccount()?.userInfo?.avatar)
                .apply(RequestOptions.placeholderOf(R.drawable.icon_default_avatar))
                .into(itemView.findViewById<ShapedImageView>(R.id.shapedImageViewProfilePhoto))
        }
    }

    /**
     * Header row built in code with no layout file. The cast check keeps the styling to the
     * AppCompatTextView passed to the super constructor.
     */
    class AllCommentsHolder(context: Context) : RecyclerView.ViewHolder(AppCompatTextView(context)) {
        init {
            with(itemView){
                if(this is TextView) {
                    text = "全部评论"
                    // 16dp is converted to pixels once and used for all four sides.
                    val dpToPxInt = DpUtils.dpToPxInt(context, 16)
                    setPaddingRelative(dpToPxInt, dpToPxInt, dpToPxInt, dpToPxInt)
                    setTextColor(ContextCompat.getColor(context, R.color.text_c1))
                    typeface = Typeface.DEFAULT_BOLD
                }
            }
        }
    }

    /**
     * One top-level comment row: author, time, text, like button, delete and reply actions, plus
     * an optional area for likes and up to three inline replies.
     */
    class CommentHolder(val fragment: UserCommentFragment, inflater: LayoutInflater, parent: ViewGroup?)
        : RecyclerView.ViewHolder(inflater.inflate(R.layout.layout_user_common, parent, false)) {

        /**
         * Set once by the adapter when the holder is created; it receives the comment the user
         * wants to reply to.
         */
        interface ReplyClickListener {
            fun onReplyClick(userCommon: UserComment)
        }

        /**
         * Fired by the "view all replies" link; the adapter replaces it on every bind, so it
         * always refers to the current fragment state.
         */
        interface CommentClickListener {
            fun onCommentClick(userCommon: UserComment)
        }


        /**
         * Stays null until the adapter assigns it, in which case reply clicks do nothing.
         */
        var replyListener: ReplyClickListener? = null

        /**
         * Replaced on every bind.
         */
        var commentListener: CommentClickListener? = null

        /**
         * Holds the dialog opened by deleteSubComment so dismissDialog can close it.
         */
        private var dialog: CustomDialog? = null

        /**
         * Holders are recycled, so every view is reset here: the delete button goes INVISIBLE, the
         * avatar is cleared, the reply container is emptied and the secondary area hidden.
         * Otherwise data from the previous comment would stay visible.
         */
        fun bindComment(comment: UserComment?) {
            itemView.findViewById<AppCompatTextView>(R.id.appcompatTextViewName).text =
                comment?.from?.name

            itemView.findViewById<AppCompatTextView>(R.id.appcompatTextViewName).setOnClickListener {
                comment?.from?.run {
                    CommentReplyHelper.openMemberPageFromFragment(fragment, id)
                }
            }
            // The delete action is offered only when the comment reports canDelete as true.
            if (comment?.canDelete == true) {
                    itemView.findViewById<AppCompatTextView>(R.id.textViewDelete).visibility = View.VISIBLE
                    itemView.findViewById<AppCompatTextView>(R.id.textViewDelete).setOnClickListener {
                        // Gate used by delete, reply and like alike. In AudioPlayActivity the
                        // trial flag decides; in any other context, including CourseAlbumActivity,
                        // the needBuy flag decides. When blocked, a purchase toast is shown and
                        // the click stops there.
                        if (itemView.context is CourseAlbumActivity) {
                            if (CourseAlbumActivity.needBuy) {
                                CustomToast.show(itemView.context.applicationContext, R.string.excute_buy, 0)
                                return@setOnClickListener
                            }
                        }else if (itemView.context is AudioPlayActivity) {
                            if (AudioPlayActivity.trialRestricted) {
                                CustomToast.show(itemView.context.applicationContext, R.string.excute_buy, 0)
                                return@setOnClickListener
                            }
                        } else {
                            if (CourseAlbumActivity.needBuy) {
                                CustomToast.show(itemView.context.applicationContext, R.string.excute_buy, 0)
                                return@setOnClickListener
                            }
                        }
                        // Deletion needs a known resource, a live activity that is not finishing
                        // and a loaded comment list before the confirm dialog opens.
                        fragment.viewModel?.resource?.value?.run {
                            val activity = fragment.activity
                            if (activity != null && !activity.isFinishing && fragment.viewModel?.comments?.value != null) {
                                confirmDeleteComment(
                                    activity,
                                    resourceId,
                                    resourceType,
                                    comment)
                            }
                        }
                    }
            }else {
                // INVISIBLE rather than GONE keeps the row layout the same whether or not deletion
                // is allowed.
                itemView.findViewById<AppCompatTextView>(R.id.textViewDelete).visibility = View.INVISIBLE
            }

            // replyTime is widened to Long for the formatter. A null time leaves the text null.
            itemView.findViewById<AppCompatTextView>(R.id.appcompatTextViewTime).text =
                comment?.replyTime?.let { TextFormatUtils.formatCommentTime(it.toLong()) }


            // Reply clicks pass the same purchase gate, then hand the comment to replyListener,
            // which opens the input screen.
            itemView.findViewById<AppCompatTextView>(R.id.appcompatTextViewReply).setOnClickListener {
                if (itemView.context is CourseAlbumActivity) {
                    if (CourseAlbumActivity.needBuy) {
                        CustomToast.show(itemView.context.applicationContext, R.string.excute_buy, 0)
                        return@setOnClickListener
                    }
                }else if (itemView.context is AudioPlayActivity) {
                    if (AudioPlayActivity.trialRestricted) {
                        CustomToast.show(itemView.context.applicationContext, R.string.excute_buy, 0)
                        return@setOnClickListener
                    }
                } else {
                    if (CourseAlbumActivity.needBuy) {
                        CustomToast.show(itemView.context.applicationContext, R.string.excute_buy, 0)
                        return@setOnClickListener
                    }
                }
                comment?.run {
                    replyListener?.onReplyClick(comment)
                }
            }

            itemView.findViewById<AppCompatTextView>(R.id.appcompatTextViewDescription).text =
                comment?.description

            // Clears the recycled avatar before Glide loads the new one, so the previous user's
            // photo does not flash.
            itemView.findViewById<ShapedImageView>(R.id.shapedImageViewUserPhoto).setImageDrawable(null)
            itemView.findViewById<ShapedImageView>(R.id.shapedImageViewUserPhoto).setOnClickListener {
                comment?.from?.run {
                    CommentReplyHelper.openMemberPageFromFragment(fragment, id)
                }
            }

            // Loads the author's photo; while it is loading or missing, the boy_img placeholder is
            // shown.
            Glide.with(itemView.context)
                .load(comment?.from?.profilePhotoUrl)
                .apply(RequestOptions.placeholderOf(R.drawable.boy_img))
                .into(itemView.findViewById<ShapedImageView>(R.id.shapedImageViewUserPhoto))


            // Picks the filled or outlined thumb icon from isLiked; null counts as not liked.
            Glide.with(itemView.context)
                .load(if (comment?.isLiked == true) R.drawable.user_common_ic_thumb_up_active else R.drawable.user_common_ic_thumb_up_default)
                .into(itemView.findViewById<AppCompatImageView>(R.id.appcompatImageViewThumbUp))

            // Likes toggle optimistically. Local state changes first and the row is redrawn at
            // once, then the request runs; on error the local change is undone and the whole list
            // is redrawn.
            itemView.findViewById<AppCompatImageView>(R.id.appcompatImageViewThumbUp)
                .setOnClickListener {
                    if (itemView.context is CourseAlbumActivity) {
                        if (CourseAlbumActivity.needBuy) {
                            CustomToast.show(itemView.context.applicationContext, R.string.excute_buy, 0)
                            return@setOnClickListener
                        }
                    }else if (itemView.context is AudioPlayActivity) {
                        if (AudioPlayActivity.trialRestricted) {
                            CustomToast.show(itemView.context.applicationContext, R.string.excute_buy, 0)
                            return@setOnClickListener
                        }
                    } else {
                        if (CourseAlbumActivity.needBuy) {
                            CustomToast.show(itemView.context.applicationContext, R.string.excute_buy, 0)
                            return@setOnClickListener
                        }
                    }
                    if (comment?.isLiked == true) {
                        comment.isLiked = false
                        comment.likeInfo?.run {
                            // Removes the signed-in user's entry by uid. totalCount drops by one
                            // even when no matching entry is found.
                            likedBy.firstOrNull {
                                fragment.viewModel?.loginUserInfo?.uid == it.id
                            }?.run {
                                likedBy.remove(this)
                            }

                            totalCount -= 1
                        }
                        // The request runs on the io scheduler and results come back on the main
                        // thread. Success needs no work because the local state already matches.
                        comment.unlike().subscribeOn(Schedulers.io()).observeOn(
                            AndroidSchedulers.mainThread()).subscribe({
                        }, {
                            // Rollback puts the user back at the head only if absent, so repeated
                            // failures cannot add duplicates.
                            comment.isLiked = true
                            comment.likeInfo?.run {
                                fragment.viewModel?.loginUserInfo?.let { login ->
                                    if (likedBy.none { u -> u.id == login.uid }) {
                                        likedBy.add(0, User(login.empName, login.uid, login.avatar))
                                    }
                                }
                                totalCount += 1
                            }
                            fragment.recyclerView.adapter?.notifyDataSetChanged()
                        })
                    } else {
                        // Adds the signed-in user at the front and increments the count only when
                        // loginUserInfo is known; otherwise only isLiked changes.
                        comment?.isLiked = true

                        comment?.likeInfo?.run {
                            fragment.viewModel?.loginUserInfo?.let {
                                likedBy.add(0, User(it.empName, it.uid,it.avatar))
                                totalCount += 1
                            }

                        }

                        // observeOn comes before subscribeOn here, but the request is still
                        // subscribed on io and the callbacks still arrive on the main thread.
                        comment?.like()?.observeOn(AndroidSchedulers.mainThread())?.subscribeOn(
                            Schedulers.io())?.subscribe({
                        }, {
                            // Rollback removes the user and decrements the count only if an entry
                            // is found, so the count cannot drop without a matching removal.
                            comment?.isLiked = false
                            comment?.likeInfo?.run {
                                fragment.viewModel?.loginUserInfo?.let { login ->
                                    likedBy.firstOrNull { u -> u.id == login.uid }?.let { u ->
                                        likedBy.remove(u)
                                        totalCount -= 1
                                    }
                                }
                            }
                            fragment.recyclerView.adapter?.notifyDataSetChanged()
                        })
                    }
                    // Redraws this row right away with the optimistic state, before the server
                    // answers.
                    fragment.recyclerView.adapter?.notifyItemChanged(layoutPosition)
                }

            // Before its first inflation only the ViewStub is found; after inflation the
            // inflated view.
            val inflatedLayout = itemView.findViewById<View>(R.id.secondaryCommonArea) ?: itemView.findViewById<View>(R.id.viewStubSecondaryCommonArea)
            // Neither likes nor replies: keep the secondary area hidden (or not yet inflated)
            if ((comment?.likeInfo == null || comment.likeInfo.totalCount == 0) && comment?.replys.isNullOrEmpty()) {
                // An already inflated area is hidden. A ViewStub that was never inflated stays
                // uninflated, since it draws nothing.
                if (inflatedLayout !is ViewStub) {
                    inflatedLayout.visibility = View.GONE
                }
                // The early return skips the like and reply rendering below for rows with nothing
                // to show.
                return
            }
            val target: View
            // The stub is inflated the first time this row needs the area. After that, the
            // inflated layout is found by its own id, secondaryCommonArea.
            if (inflatedLayout is ViewStub) {
                itemView.findViewById<ViewStub>(R.id.viewStubSecondaryCommonArea).inflate()
                target = itemView.findViewById<View>(R.id.secondaryCommonArea)
            } else {
                target = inflatedLayout
            }
            // The divider appears only when the row has both likes and replies. For example, 2
            // likes and no replies hides it, and 2 likes with 1 reply shows it.
            target.findViewById<View>(R.id.viewSpareLine).visibility = if (comment?.likeInfo == null || comment?.likeInfo?.totalCount == 0 || comment?.replys.isNullOrEmpty()) View.GONE else View.VISIBLE
            target.visibility = View.VISIBLE
            // The like strip shows totalCount and the likers' names in likedBy order.
            if (comment?.likeInfo != null && comment?.likeInfo?.totalCount != 0) {
                target.findViewById<CommonLikeView>(R.id.commonLikeView).visibility = View.VISIBLE
                target.findViewById<CommonLikeView>(R.id.commonLikeView).userCount = comment.likeInfo.totalCount
                target.findViewById<CommonLikeView>(R.id.commonLikeView).userNameList = comment.likeInfo.likedBy.map {
                    it.name
                }
                // The click index refers to the same likedBy order used to build userNameList, so
                // it opens that liker's member page.
                target.findViewById<CommonLikeView>(R.id.commonLikeView).onUserNameClickListener = { index, _ ->
                    comment.likeInfo.likedBy[index]?.run {
                        CommentReplyHelper.openMemberPageFromFragment(fragment, this.id)
                    }
                }
            } else {
                target.findViewById<CommonLikeView>(R.id.commonLikeView).visibility = View.GONE
            }
            // Removes the previous row's reply views before adding this comment's replies.
            target.findViewById<LinearLayout>(R.id.linearLayoutSubCommentContainer).removeAllViews()
            val linearLayoutSubCommentContainer = target.findViewById<LinearLayout>(R.id.linearLayoutSubCommentContainer)
            // Each stored reply, at most three after onCommentsLoaded trims them, becomes one
            // SecondaryUserCommonItemView.
            if (comment?.replys != null && comment.replys?.isEmpty()==false) {
                (comment?.replys)?.forEach { common ->
                    val subCommonView = SecondaryUserCommonItemView(itemView.context)
                    subCommonView.setUserName(common.from.name)
                    subCommonView.setUserNameReplyTo(common.replyTo?.name)
                    subCommonView.setDetail(common.description)
                    target.findViewById<LinearLayout>(R.id.linearLayoutSubCommentContainer).addView(subCommonView)
                    // The author id is captured per reply, so the whole reply view and its
                    // user-name click both open that reply author's page.
                    val targetId = common.from.id
                    subCommonView.setOnClickListener {
                        CommentReplyHelper.openMemberPageFromFragment(fragment, targetId)
                    }
                    subCommonView.setUserNameOnClickListener(View.OnClickListener {
                        comment?.from?.run {
                            CommentReplyHelper.openMemberPageFromFragment(fragment, targetId)
                        }
                    })

                    // The reply-to name opens the addressed user's page; a reply with no replyTo
                    // does nothing on click.
                    subCommonView.setUserNameReplyToOnClickListener(View.OnClickListener {
                        common.replyTo?.run {
                            CommentReplyHelper.openMemberPageFromFragment(fragment, id)
                        }
                    })
                }

                // A link is added only when the total reply count is greater than 3. For example,
                // replyCount 7 with 3 shown adds "view all 7 replies", which calls commentListener
                // and opens the detail activity.
                if ((comment.replyCount ?: 0) > 3) {
                    val moreTips = AppCompatTextView(itemView.context).apply {
                        text = "查看全部${comment.replyCount}条回复"
                        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F)
                        setTextColor(Color.parseColor("#0084FF"))
                        setOnClickListener {
                            commentListener?.onCommentClick(comment)
                        }
                    }

                    target.findViewById<LinearLayout>(R.id.linearLayoutSubCommentContainer).addView(moreTips)
                }
                linearLayoutSubCommentContainer.visibility = View.VISIBLE
            } else {
                linearLayoutSubCommentContainer.visibility = View.GONE
            }
        }

        /**
         * Shows a custom dialog for deleting one reply. Confirming closes the dialog first, then
         * deletes on the server; on success it rebuilds the parent comment's reply list without
         * that reply and lowers replyCount.
         */
        fun deleteSubComment(activity: Activity, resourceId: Long, resourceType: ResourceType,
                commentId: Long, regularComment: SubCommon) {
            val context = activity as Context
            val customView = LayoutInflater.from(context).inflate(R.layout.dialog_delete_comment, null, false)
            customView.findViewById<View>(R.id.llDelete).setOnClickListener {
                dismissDialog()
                regularComment.delete(resourceId, resourceType)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe( {
                        // A false result means the server did not delete the reply. A failure
                        // toast is shown and the local list is left unchanged.
                        if (!it) {
                            Toast.makeText(activity, "删除失败", Toast.LENGTH_SHORT).show()
                            return@subscribe
                        }

                        fragment.viewModel?.comments?.value?.find {
                            commentId == it.id
                        }?.run {
                            // Works on a copy, then assigns it to replys, so the old list object
                            // is never changed.
                            val toMutableList = replys?.toMutableList()
                            toMutableList?.remove(regularComment)
                            // Decrements the count. For example, 4 becomes 3, and a null count
                            // becomes 0.
                            replyCount = replyCount?.minus(1) ?: 0
                             replys = toMutableList
                        }

                        // Reassigns the list so observers redraw the parent comment.
                        fragment.viewModel?.comments?.value =  fragment.viewModel?.comments?.value
                    }, {
                        it.printStackTrace()
                        Toast.makeText(activity, "删除失败", Toast.LENGTH_SHORT).show()
                    })

            }
            // The close button only dismisses the dialog.
            customView.findViewById<View>(R.id.llClose).setOnClickListener {
                dismissDialog()
            }
            // Stores the shown dialog so the delete and close handlers can dismiss it.
            dialog = CustomDialog.DialogBuilder(context)
                .setContentView(customView)
                .setCancelable(true)
                .show()
        }

        /**
         * Once the server has deleted it, a copy without the comment replaces the list, so
         * observers receive a new list instance.
         */
        private fun confirmDeleteComment(activity: Activity, resourceId: Long,
                                         resourceType: ResourceType, regularComment: UserComment) {
            showDeleteConfirm(activity, resourceId, resourceType, regularComment) {
                fragment.viewModel?.comments?.value = fragment.viewModel?.comments?.value?.let {
                    val toMutableList = it.toMutableList()
                    // remove drops the first element equal to the deleted comment from the copy;
                    // the LiveData's previous list is not changed.
                    toMutableList.remove(regularComment)
                    toMutableList
                }
            }
        }

        /**
         * Only the confirm button deletes the comment on the server, and the callback runs once the
         * server has deleted it. Cancel and dismiss leave the list untouched.
         */
        private fun showDeleteConfirm(activity: Activity, resourceId: Long, resourceType: ResourceType,
                                      comment: Comment, function: () -> Unit) {
            AlertDialog.Builder(activity)
                .setTitle("确认删除")
                .setMessage("评论删除后将无法恢复")
                .setNegativeButton("取消") { dialog, which -> }
                .setPositiveButton("确认") { dialog, which ->
                    comment.delete(resourceId, resourceType)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ if (it) function() else Toast.makeText(activity, "删除失败", Toast.LENGTH_SHORT).show() }, {
                            it.printStackTrace()
                            Toast.makeText(activity, "删除失败", Toast.LENGTH_SHORT).show()
                        })
                }
                .show()
        }

        /**
         * Does nothing when no dialog was created or it is already closed.
         */
        private fun dismissDialog() {
            val dialog = dialog ?: return
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): android.view.View? {
        // Inflate the layout for this fragment
        val root = inflater.inflate(R.layout.fragment_user_comment, container, false)
        recyclerView = root.findViewById(R.id.swipe_target)
        // Positions 0 and 1 are fixed rows; comment i is at position i + 2. For example, 3
        // comments give 5 items, and position 4 shows comment index 2.
        recyclerView.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            private val allCommentsType = 0
            private val inputType = 1
            private val commentType = 2

            // Creates a holder by view type. Any type other than the three declared here throws.
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                return when (viewType) {
                    inputType -> {
                        val inflater = LayoutInflater.from(parent.context)
                        // Uses the same rules as the purchase gate in CommentHolder: in
                        // AudioPlayActivity the trial flag decides, elsewhere needBuy does.
                        // Restricted users get SecondaryInputHolder.
                        if (parent.context is CourseAlbumActivity) {
                            if (CourseAlbumActivity.needBuy) {
                                SecondaryInputHolder(this@UserCommentFragment, inflater, parent)
                            } else {
                                CommentInputHolder(this@UserCommentFragment, inflater, parent)
                            }
                        } else if (parent.context is AudioPlayActivity) {
                            if (AudioPlayActivity.trialRestricted) {
                                SecondaryInputHolder(this@UserCommentFragment, inflater, parent)
                            } else {
                                CommentInputHolder(this@UserCommentFragment, inflater, parent)
                            }
                        } else {
                            if (CourseAlbumActivity.needBuy) {
                                SecondaryInputHolder(this@UserCommentFragment, inflater, parent)
                            } else {
                                CommentInputHolder(this@UserCommentFragment, inflater, parent)
                            }
                        }
                    }
                    allCommentsType -> AllCommentsHolder(parent.context)
                    commentType ->{
                        val inflater = LayoutInflater.from(parent.context)
                        CommentHolder(this@UserCommentFragment, inflater, parent).apply {
                            // Assigned once per holder when it is created. It reads the view model
                            // at click time, so it stays correct after rebinding.
                            replyListener = object : CommentHolder.ReplyClickListener {
                                override fun onReplyClick(userCommon: UserComment) {
                                    //一级评论
                                    val resource = viewModel?.resource?.value ?: return
                                    // The draft cache is keyed by the id of the author being
                                    // replied to.
                                    val userId = userCommon.from.id
                                    // Clears the cache unless it already holds this author's
                                    // draft. For example, a draft saved for user 5 survives a new
                                    // reply to user 5 but is dropped when replying to user 8.
                                    viewModel?.userNameCache?.run {
                                        if (!containsKey(userId)) {
                                            clear()
                                        }
                                    }
                                    // Opens the input screen with the resource, the comment id and
                                    // author name, the author id and any saved draft.
                                    CommentReplyHelper.startCommentInputActivity(
                                        this@UserCommentFragment,
                                        resource.resourceId,
                                        resource.resourceType.value,
                                        userCommon.id,
                                        userCommon.from.name,
                                        null,
                                        userId,
                                        (viewModel?.userNameCache)?.get(userId)
                                    )
                                }
                            }
                        }
                    }
                    else -> throw UnsupportedOperationException("不支持的holder类型")
                }
            }

            // The two fixed rows are always counted, so an empty list or a missing view model
            // still shows the input and the header.
            override fun getItemCount(): Int {
                return (viewModel?.comments?.value?.size ?: 0) + 2
            }

            // Only positions 0 and 1 map to fixed types; every later position is a comment.
            override fun getItemViewType(position: Int): Int {

                return when (position) {
                    0 -> inputType
                    1 -> allCommentsType
                    else -> commentType
                }
            }

            // Only comment rows need binding; the input and header rows are set up completely in
            // their constructors.
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

                if (holder is CommentInputHolder) {
                } else if (holder is AllCommentsHolder) {
                } else if (holder is CommentHolder) {
                    val commentIndex = position - 2
                    // Converts the adapter position back to a list index by removing the two fixed
                    // rows.
                    val comment = viewModel?.comments?.value?.get(commentIndex)

                    holder.bindComment(comment)
                    // A new listener is made on every bind. The reply-count link built in
                    // bindComment calls it for the comment bound to this row.
                    holder.commentListener = object : CommentHolder.CommentClickListener {
                        override fun onCommentClick(userCommon: UserComment) {
                            // Opens the comment detail activity with the ids packed in a bundle
                            // under KEY_COMMENT and request code 1001. Its result arrives in
                            // onActivityResult.
                            if (activity != null) {
                                viewModel?.resource?.value?.let {
                                    val args = Bundle().apply {
                                        putLong("KEY_COMMENT_ID", userCommon.id)
                                        putLong("KEY_SOURCE_ID", it.resourceId)
                                        putInt("KEY_SOURCE_TYPE", it.resourceType.value)
                                    }
                                    val intent = Intent(
                                        activity,
                                        UserCommentDetailActivity::class.java
                                    )
                                        .putExtra("KEY_COMMENT", args)
                                    startActivityForResult(intent, 1001)
                                }

                            }
                        }
                    }
                }
            }
        }



        recyclerView.layoutManager = LinearLayoutManager(context)

        swipeLayout = root.findViewById<SwipeToLoadLayout>(R.id.swipeLayout)
        // Load-more asks the view model for the next page. The spinner is stopped by onComplete
        // and by onCommentsChanged.
        swipeLayout?.setOnLoadMoreListener(object : SwipeLoadMoreListener {
            override fun onLoadMore() {
                viewModel?.loadNextPage()
            }
        })

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Removes earlier observers owned by this fragment before adding new ones. Observing with
        // the fragment as owner would otherwise add another observer each time the view is
        // recreated.
        viewModel?.comments?.removeObservers(this)
        viewModel?.comments?.observe(this, Observer(this::onCommentsChanged))

        viewModel?.loading?.removeObservers(this)
        // Non-Boolean values are ignored. A true or false loading value enables or disables
        // pull-to-refresh.
        viewModel?.loading?.observe(this, Observer {
            if (it is Boolean) {
                swipeLayout?.setRefreshEnabled(it)
            }
        })
        swipeLayout?.setOnRefreshListener(object : SwipeRefreshListener {
            override fun onRefresh() {
                // Refetches the comments; the completion callback turns the refreshing state off
                // and keeps refresh enabled.
                viewModel?.fetchComments {
                    swipeLayout?.run {
                        setRefreshEnabled(true)
                        setRefreshing(false)
                    }
                }
            }
        })
    }

    /**
     * Runs on every comments update. It stops load-more, enables it from hasMore, defaulting to
     * true without a view model, and redraws all rows.
     */
    private fun onCommentsChanged(list: List<UserComment>?) {
        swipeLayout?.setLoadingMore(false)
        swipeLayout?.setLoadMoreEnabled(viewModel?.hasMore() ?: true)
        recyclerView.adapter?.notifyDataSetChanged()
        // For lists larger than 10, it scrolls 66dp further. For example, with 11 comments on a
        // screen with density 3, that is 198 pixels.
        if ((list?.size ?: 0) > 10) {
            val context = context

            val pxTypeHeight = DpUtils.dpToPxInt(context, 66)

            recyclerView.scrollBy( 0,  pxTypeHeight)
        }
    }

    /**
     * Every activity result, including the detail screen's request 1001, is passed to the
     * presenter along with this fragment.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        presenter.handleActivityResult(
        this,
        requestCode,
        resultCode,
        data)
    }
}
