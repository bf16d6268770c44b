/*
 * Shows one comment with its replies in a load-more list and lets the user reply to, like or
 * delete them. onCreateView reads the comment id, source id and source type from the arguments and
 * builds the presenter. The presenter then calls back into the view methods: showCommentDetail
 * builds the adapter and wires its listeners, showReplies merges further pages, showReplyAdded
 * appends a posted reply, and updateLikeCount applies a deletion result. The shared state is the
 * reply target: taps on a comment set it, the back key restores the presenter's target, and Enter
 * posts the typed text to it. buildResultIntent and the companion keys hand the final state back
 * to the launching screen.
 */
package com.ximalaya.xmlyeducation.pages.usercomment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast

import com.ximalaya.xmlyeducation.R
import com.ximalaya.xmlyeducation.app.BaseLoaderFragment
import com.ximalaya.xmlyeducation.app.MainApplication
import com.ximalaya.xmlyeducation.app.ServiceKeys
import com.ximalaya.xmlyeducation.bean.usercommon.ReplyComment
import com.ximalaya.xmlyeducation.bean.usercommon.ReplyCommentList
import com.ximalaya.xmlyeducation.bean.usercommon.User
import com.ximalaya.xmlyeducation.bean.usercommon.UserCommentDetail
import com.ximalaya.xmlyeducation.pages.discover.classes.member.MemberPageActivity
import com.ximalaya.xmlyeducation.pages.usercomment.adapter.CommentAdapter
import com.ximalaya.xmlyeducation.service.account.AccountDelegate
import com.ximalaya.xmlyeducation.utils.DpUtils
import com.ximalaya.xmlyeducation.views.LoadingDialogFragment
import com.ximalaya.xmlyeducation.views.usercommon.UserCommentEditTextView
import com.ximalaya.xmlyeducation.widgets.CustomDialog
import com.ximalaya.xmlyeducation.utils.ToastUtils
import com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.SwipeLoadMoreListener
import com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.SwipeToLoadLayout

import java.io.Serializable

class UserCommentDetailFragment : BaseLoaderFragment(), UserCommentContract.View {

    /**
     * Created lazily, so one instance is shown when Enter posts a reply and is dismissed by
     * hideLoading.
     */
    private val loadingDialogFragment: LoadingDialogFragment by lazy { LoadingDialogFragment() }

    override fun setEmptyVisible(visible: Boolean) {}
    private var presenter: UserCommentContract.CommentModel? = null
    /**
     * The comment the next Enter will answer. It stays null until showCommentDetail runs, and
     * while it or its id is null, Enter sends nothing.
     */
    private var target: ReplyTarget? = null
    /**
     * Kept so dismissCommentDialog can close the bottom sheet opened by showDeleteCommentDialog.
     */
    private var deleteDialog: CustomDialog? = null
    /**
     * Kept so a repeated showCommentDetail call can remove the old listener before adding a new
     * one.
     */
    private var scrollListener: RecyclerView.OnScrollListener? = null
    private var swipeLayout: SwipeToLoadLayout? = null
    private var commentId: Long? = null
    private var sourceId: Long? = null
    private var sourceType:Int? =null

    override fun setRefreshing(refreshing: Boolean) {

    }

    /**
     * The presenter is built in onCreateView, so the value passed here is ignored.
     */
    override fun setPresenter(v: UserCommentContract.CommentModel?) {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_user_comment_detail, container, false)
        // A missing key yields -1. A fragment without arguments leaves the field null.
        commentId = arguments?.getLong("KEY_COMMENT_ID", -1)
        target?.setReplyCommentId(commentId)
        sourceId = arguments?.getLong("KEY_SOURCE_ID", -1)
        sourceType = arguments?.getInt("KEY_SOURCE_TYPE",-1)
        // Null ids are turned into -1, so the presenter always receives plain numbers.
        presenter = UserCommentPresenter(this, sourceType ?: -1, sourceId ?: -1, commentId ?: -1)
        swipeLayout = view.findViewById(R.id.swipe_refresh_layout)
        swipeLayout?.setOnLoadMoreListener(object : SwipeLoadMoreListener {
            override fun onLoadMore() {
                // Loading more reloads through the presenter. showReplies later switches the
                // loading indicator off.
                presenter?.reload()
            }

        })
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        presenter?.clearReplies()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Builds the item list with the main comment first (if present) and then the first page of
     * replies. The adapter's getItems returns this same list, so later callbacks add and remove
     * items in place.
     */
    override fun showCommentDetail(commentDetail: UserCommentDetail?, commentListObj: ReplyCommentList?) {
        val data = mutableListOf<Any>()
        val editText = view!!.findViewById<UserCommentEditTextView>(R.id.etUserComment).commentEditText
        commentDetail?.let {
            val user = it.user
            // By default a reply answers the main comment, and the hint names its author.
            target = ReplyTarget(it.commentId, user?.name)
            data.add(commentDetail)
            editText.hint = "回复 ${it.user?.name}:"
        }
        commentListObj?.let {
            val commentList: List<ReplyComment>? = it.dataList
            if (commentList != null) {
                data.addAll(commentList)
            }
        }
        // A new adapter is built on each call. getItems always returns the local data list.
        val adapter: CommentAdapter = object : CommentAdapter() {
            override fun getActivity(): Activity? {
                return this@UserCommentDetailFragment.activity
            }

            override fun getItems(): MutableList<Any> {
                return data
            }
        }
        adapter.setOnUserNameProfileClickListener { userId -> openMemberPage(userId) }
        // Acts only when both the id and the like state are non-null. If the main comment has a
        // user, the adapter is also given the current account's user, and the presenter then
        // records the like.
        adapter.setOnLikeClickListener { commentId, rel ->
            commentId?.let { commentId ->
                rel?.let {rel->
                    if (commentDetail?.user != null) {
                        adapter.getOnLikeUserChange()?.invoke(buildCurrentUser(), rel)
                    }
                    presenter?.setLiked(commentId,rel)
                }
            }
        }

        // Retargets the reply to the tapped item. The hint names the replied user, or the main
        // author when no name is given; the list then scrolls to the item and the keyboard opens.
        adapter.setOnReplyListener { id, replyName ->
            target = ReplyTarget(id, replyName)
            editText.hint = if (replyName != null) {
                "回复 $replyName:"
            } else {
                "回复 ${commentDetail?.user?.name}:"
            }
            scrollToComment(adapter, id)
            showKeyboard(editText)
        }


        adapter.setOnContentClickListener { id, replyName, isReply ->
            // a flagged item opens the delete sheet instead of starting a reply
            if (isReply == true) {
                showDeleteCommentDialog(id)
            } else {
                // Same retargeting as the reply listener above.
                target = ReplyTarget(id, replyName)
                editText.hint = if (replyName != null) {
                    "回复 $replyName:"
                } else {
                    "回复 ${commentDetail?.user?.name}:"
                }
                scrollToComment(adapter, id)
                showKeyboard(editText)
            }
        }

        // Enter submits the reply, and back drops a pending reply target.
        editText.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
                when (keyCode) {
                    KeyEvent.KEYCODE_ENTER
                    -> {
                        // Key-down is consumed by returning true, so the field does not handle it;
                        // only key-up goes on to submit.
                        if (event.action != KeyEvent.ACTION_UP) {
                            return true
                        }
                        // A missing or -1 source type or source id blocks sending and shows an
                        // error toast instead.
                        if (sourceType == null || (sourceType != null && sourceType == -1)) {
                            ToastUtils.showToast(context, "错误的资源类型， 无法提交评论，请退出后重试", Toast.LENGTH_SHORT)
                            return false
                        }

                        if (sourceId==null||(sourceId!=null&&sourceId==-1L)){
                            ToastUtils.showToast(context, "错误的资源类型， 无法提交评论，请退出后重试", Toast.LENGTH_SHORT)
                            return false
                        }
                        // Text that is empty or a lone newline only clears the field. Other text
                        // shows the loading dialog and posts to the current target's id.
                        target?.getReplyCommentId()?.let {
                            val content = editText.text.toString()
                            if (content.isEmpty() || content == "\n") {
                                editText.setText("")
                            } else {
                                loadingDialogFragment.show(childFragmentManager, LOADING_DIALOG_TAG)
                                presenter?.addReply(content, replyCommentId=it)
                            }
                        }
                    }
                    KeyEvent.KEYCODE_BACK -> {
                        // On key-up with the field focused, focus is dropped and the target falls
                        // back to the presenter's own target, with the hint naming the main author
                        // again.
                        if (event.action == KeyEvent.ACTION_UP && editText.hasFocus()) {
                            editText.clearFocus()
                            editText.hint = "回复 ${commentDetail?.user?.name}:"
                            target = presenter?.getReplyTarget()
                        }
                    }
                }
                // Returning false leaves every key, including a handled Enter key-up, for the
                // field's default handling.
                return false
            }
        })

        // Deleting is offered only when the adapter reports the item as editable; otherwise a "not
        // deletable" toast is shown.
        adapter.setOnDeleteClickListener { id, editAble ->
            if (editAble) {
                id?.let { showDeleteDialog(it) }
            } else {
                context?.let { ToastUtils.showToast(it, "不可删除", Toast.LENGTH_SHORT) }
            }
        }
        // The layout manager and adapter are replaced on each call, which drops any earlier list
        // state.
        val layoutManager = LinearLayoutManager(getContext())
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.swipe_target)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        adapter.notifyDataSetChanged()

        // Without this removal, each call would stack one more scroll listener.
        scrollListener?.let { recyclerView.removeOnScrollListener(it) }
        val listener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Any scroll state change, including the start of a drag, hides the keyboard.
                hideKeyboard(view!!.findViewById<UserCommentEditTextView>(R.id.etUserComment).commentEditText)
            }
        }
        scrollListener = listener
        recyclerView.addOnScrollListener(listener)
    }

    /**
     * Merges a page of replies. Existing replies with the same commentId as an incoming one are
     * removed first, so a reloaded page replaces its items instead of duplicating them. Example:
     * [detail, r1, r2] plus [r2, r3] gives [detail, r1, r2, r3], with the new r2 object. The list
     * then scrolls down by 66 dp.
     */
    override fun showReplies(replyList: List<ReplyComment>) {
        swipeLayout?.setLoadingMore(false)
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.swipe_target)
        val adapter = recyclerView.adapter
        if (adapter is CommentAdapter) {
            val list = adapter.getItems()
            val iterator = list.iterator()
            while (iterator.hasNext()) {
                val next = iterator.next()
                if (next is ReplyComment) {
                    for (r in replyList) {
                        if (r.commentId == next.commentId) {
                            iterator.remove()
                        }
                    }
                }
            }
            list.addAll(replyList)
            adapter.notifyDataSetChanged()
            val py = DpUtils.dpToPxInt(context, 66)
            recyclerView.scrollBy(0, py)
        }
    }

    /**
     * A non-null value turns load-more on or off; null leaves it as it is.
     */
    override fun showLikeState(likeRel: Boolean?) {
        likeRel?.let {
            swipeLayout?.setLoadMoreEnabled(it)
        }
    }

    /**
     * With delete true, an id other than the presenter's target id removes the first reply with
     * that id. The target id means the main comment went, so the screen returns RESULT_OK with the
     * id and the delete flag, then finishes. Example: with target 10, id 25 drops reply 25, while
     * id 10 closes the screen. With delete false, only a failure toast is shown.
     */
    override fun updateLikeCount(delete: Boolean, remoteDataId: Long) {
        if (delete) {
            ToastUtils.showToast(context, "评论已删除", Toast.LENGTH_SHORT)
            val replyId = presenter?.getReplyTarget()?.getReplyCommentId()
            if (replyId == null || remoteDataId != replyId) {
                val recyclerView = view!!.findViewById<RecyclerView>(R.id.swipe_target)
                val adapter = recyclerView.adapter
                if (adapter is CommentAdapter) {
                    val data = adapter.getItems()
                    val iterator = data.iterator()
                    while (iterator.hasNext()) {
                        val next = iterator.next()
                        if (next !is ReplyComment) {
                            continue
                        }
                        val id = next.commentId
                        if (id != null && id == remoteDataId) {
                            iterator.remove()
                            break
                        }
                    }
                    adapter.notifyDataSetChanged()
                }
            } else {
                val data  = Intent()
                data.putExtra(keyCommentId,remoteDataId)
                data.putExtra(keyMainCommentDelete,true)
                activity?.setResult(Activity.RESULT_OK,data)
                getActivity()?.finish()
            }
        }else{
            ToastUtils.showToast(context, "删除失败", Toast.LENGTH_SHORT)
        }
    }

    /**
     * Only the title is shown, as a toast, and the keyboard is hidden.
     */
    override fun showReplyDialog(msg: CharSequence, title: String) {
        context?.let { ToastUtils.showToast(it, title, Toast.LENGTH_SHORT) }
        val editText = view!!.findViewById<UserCommentEditTextView>(R.id.etUserComment).commentEditText
        hideKeyboard(editText)
    }

    override fun showReplyAdded(reply: ReplyComment) {
        // The reply is appended only while the presenter is not loading. The field is always
        // cleared and the hint reset to the presenter's target name.
        if (presenter?.isLoading() == false) {
            val recyclerView = view!!.findViewById<RecyclerView>(R.id.swipe_target)
            val adapter = recyclerView.adapter
            if (adapter is CommentAdapter) {
                adapter.getItems().add(reply)
                adapter.notifyDataSetChanged()
            }
        }
        val editText = view!!.findViewById<UserCommentEditTextView>(R.id.etUserComment).commentEditText
        editText.setText(null as CharSequence?)
        val replyName: String? = presenter?.getReplyTarget()?.getReplyName()
        editText.hint = "回复 $replyName:"
        hideKeyboard(editText)
    }

    override fun showLoading10() {
        ToastUtils.showToast(this.activity)
    }

    override fun hideLoading() {
        loadingDialogFragment.dismiss()
    }

    override fun showToast(msg: String) {
        getContext()?.let { ToastUtils.showToast(it, msg, Toast.LENGTH_SHORT) }
    }

    override fun onLoadFinished() {
        activity?.finish()
    }

    /**
     * Returns null when the presenter has no target id. Otherwise it packs the id, liked users,
     * sub-comments and reply count, plus the follow state when that is known.
     */
    fun buildResultIntent(): Intent? {
        val data = Intent()
        val replyId = presenter?.getReplyTarget()?.getReplyCommentId()
        if (replyId == null) {
            return null
        }
        data.putExtra(keyCommentId, replyId)
        data.putParcelableArrayListExtra(keyLikeUsers, presenter?.getLikedUsers())
        data.putParcelableArrayListExtra(keyReplies, presenter?.getSubComments())
        // The cast picks the Serializable overload of putExtra for the nullable count.
        data.putExtra(keyRepliesCount, presenter?.getReplyCount() as Serializable?)
        presenter?.getFollowState()?.let {
            data.putExtra(keyLikeRel, it)
        }
        return data
    }

    /**
     * Opens the member page only for a non-null id above -1, and only while a context is attached.
     */
    private fun openMemberPage(userId: Long?) {
        if (userId == null) {
            return
        }
        context?.let {
            if(userId>-1) {
                val intent = Intent(context, MemberPageActivity::class.java)
                intent.putExtra("user_id", userId)
                startActivity(intent)
            }
        }
    }

    /**
     * Finds the item with the given id. The main comment is scrolled to at once; a reply is
     * scrolled to after a 200 ms delay.
     */
    private fun scrollToComment(adapter: CommentAdapter, id: Long?) {
        val data = adapter.getItems()
        for (i in data.indices) {
            val c = data[i]
            if (c is UserCommentDetail) {
                if (c.commentId == id) {
                    view!!.findViewById<RecyclerView>(R.id.swipe_target).scrollToPosition(i)
                }
            } else if (c is ReplyComment) {
                if (c.commentId == id) {
                    val index = i
                    view!!.findViewById<RecyclerView>(R.id.swipe_target).postDelayed({ view!!.findViewById<RecyclerView>(R.id.swipe_target).scrollToPosition(index) }, 200)
                }
            }
        }
    }

    private fun hideKeyboard(editText: EditText) {
        editText.clearFocus()
        // Focus is cleared first, and only an implicitly shown keyboard is hidden.
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editText.windowToken, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }

    private fun showKeyboard(v: View) {
        // The keyboard is shown only if the view actually took focus.
        if (v.requestFocus()) {
            val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /**
     * Builds a User from the current account. With no account info, the name is empty, the id is
     * -1 and the avatar is null.
     */
    private fun buildCurrentUser(): User {
        val delegate = (MainApplication.getInstance().getService<Any>(ServiceKeys.accountKey) as AccountDelegate?)
        val account = delegate?.currentAccount()
        val info = account?.userInfo
        val userName = info?.empName ?: ""
        val userId = if (info != null) info.uid else -1L
        val userPortraitUrl = if (info != null) info.avatar else null
        val user = User(userName, userId, userPortraitUrl)
        return user
    }

    private fun showDeleteDialog(commentId: Long) {
        // Asks for confirmation; only the positive button asks the presenter to remove the reply.
        val builder = AlertDialog.Builder(activity as Context).setTitle("确认删除").setMessage("评论删除后将无法恢复").setNegativeButton("取消") { dialog, _ -> dialog.dismiss() }.setPositiveButton("确认") { dialog, which -> presenter?.removeReply(commentId) }
        builder.show()
    }

    /**
     * Bottom sheet with a delete row and a close row. Without a context, nothing is shown.
     */
    private fun showDeleteCommentDialog(commentId: Long?) {
        val context = getContext()
        if (context != null) {
            val deleteDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_delete_comment, null, false)
            // A null id makes the delete row do nothing, not even close the sheet.
            deleteDialogView.findViewById<View>(R.id.llDelete).setOnClickListener {
                if (commentId != null) {
                    dismissCommentDialog()
                    presenter?.removeReply(commentId)
                }
            }

            deleteDialogView.findViewById<View>(R.id.llClose).setOnClickListener { dismissCommentDialog() }

            // createBottom() builds and shows the bottom dialog; the tap listeners dismiss it before removing.
            deleteDialog = CustomDialog.DialogBuilder(context).setContentView(deleteDialogView).setCancelable(true).createBottom()
        }
    }

    private fun dismissCommentDialog() {
        // Closes the sheet only when one exists and is showing, so repeated calls are harmless.
        if (deleteDialog != null && deleteDialog!!.isShowing) {
            deleteDialog!!.dismiss()
        }
    }

    /**
     * Result keys carry the qualified class name as a prefix, so they do not clash with other
     * extras in the same intent.
     */
    companion object {
        private val CLASS_NAME = UserCommentDetailFragment::class.qualifiedName
        val keyCommentId = "$CLASS_NAME.EXTRA_KEY_LONG_COMMENT_ID"
        val keyLikeUsers = "$CLASS_NAME.EXTRA_KEY_LIST_LIKE_USERS"
        val keyReplies = "$CLASS_NAME.EXTRA_KEY_LIST_REPLYS"
        val keyRepliesCount="$CLASS_NAME.EXTRA_KEY_INT_REPLYS_COUNT"
        val keyLikeRel = "$CLASS_NAME.EXTRA_KEY_BOOLEAN_LIKEREL"
        val keyMainCommentDelete="$CLASS_NAME.EXTRA_KEY_BOOLEAN_MAIN_COMMENT_DELETE"
        val LOADING_DIALOG_TAG = CLASS_NAME + "TAG.LOADING_DIALOG"
    }

}
