/*
 * Shows the empty-comment state, with the current user's avatar and a text field for posting the
 * first comment on a resource. Input is delegated to a CommentReplyHelper, which reports back
 * through the three listener interfaces implemented here. Input-start and enabled-state events go
 * to the host activity when it implements the same interfaces, and a posted comment is inserted
 * into the parent fragment's UserCommentFragmentViewModel. The resource is read from that parent
 * view model, so the fragment must sit inside a parent fragment whose view model already holds a
 * resource, or the input is never bound.
 */
package com.ximalaya.xmlyeducation.pages.usercomment

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.AppCompatEditText
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.bumptech.glide.Glide
import com.ximalaya.xmlyeducation.R
import com.ximalaya.xmlyeducation.app.MainApplication
import com.ximalaya.xmlyeducation.app.ServiceKeys
import com.ximalaya.xmlyeducation.bean.usercommon.SubCommon
import com.ximalaya.xmlyeducation.bean.usercommon.User
import com.ximalaya.xmlyeducation.bean.usercommon.UserComment
import com.ximalaya.xmlyeducation.pages.usercomment.helper.CommentReplyHelper
import com.ximalaya.xmlyeducation.pages.usercomment.viewmodel.UserCommentFragmentViewModel
import com.ximalaya.xmlyeducation.service.account.AccountDelegate
import com.ximalaya.xmlyeducation.utils.IoTaskRunner
import com.ximalaya.xmlyeducation.utils.scroll.NestedScrollWrapper
import com.ximalaya.xmlyeducation.widgets.ShapedImageView
import java.util.ArrayList

class NoCommentFragment : Fragment(), CommentReplyHelper.OnCommentEnabledListener,
        CommentReplyHelper.OnCommentInputStartListener, CommentReplyHelper.CommentResultListener {

    /**
     * One helper instance serves both the edit-text binding in onViewCreated and onActivityResult.
     */
    private val commentActions = CommentReplyHelper()

    /**
     * Forwarded only when the host activity implements the listener; otherwise the event is
     * dropped.
     */
    override fun onCommentInputStart() {
        (activity as? CommentReplyHelper.OnCommentInputStartListener)?.onCommentInputStart()
    }

    override fun onCommentEnabledChanged(enabled: Boolean) {
        (activity as? CommentReplyHelper.OnCommentEnabledListener)?.onCommentEnabledChanged(enabled)
    }

    override fun onCommentsLoaded(commentId: Long, users: ArrayList<User>?, subComments: ArrayList<SubCommon>?, totalCount: Int, isEnded: Boolean?) {

    }

    /**
     * The comment is put at the top of the parent list only when both it and the parent view model
     * are non-null, but the success toast shows in every case.
     */
    override fun onCommentAdded(comment: UserComment?) {
        val parentViewModel = getParentViewModel()
        if (comment != null && parentViewModel != null) {
            CommentReplyHelper.addCommentToTop(comment, parentViewModel)
        }
        Toast.makeText(context, "评论成功", Toast.LENGTH_SHORT).show()
    }

    override fun onReplyAdded(commentId: Long, subCommon: SubCommon?) {

    }

    /**
     * Falls back to a generic failure text when the helper supplies no message.
     */
    override fun onCommitFailed(error: String?) {
        Toast.makeText(context, error ?: "评论失败", Toast.LENGTH_SHORT).show()
    }

    override fun onCommentStateChanged(commentId: Long, isEnabled: Boolean) {

    }

    override fun onReplyDraftRestored(subCommentId: Long, draftContent: String) {

    }

    /**
     * Uses the view model scoped to the parent fragment, so it is the same instance the parent
     * sees; returns null when there is no parent fragment.
     */
    private fun getParentViewModel(): UserCommentFragmentViewModel? {
        return parentFragment?.let {
            ViewModelProviders.of(it).get(UserCommentFragmentViewModel::class.java)
        }
    }

    /**
     * Decides whether onCreateView returns the layout wrapped in a scroll view; onCreate sets
     * enabled from the arguments.
     */
    private val scrollWrapper = NestedScrollWrapper()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments or a missing key default to false, so a fragment created without
        // newInstance is not wrapped.
        scrollWrapper.enabled = arguments?.getBoolean("com.ximalaya.xmlyeducation.utils.view.ScrollViewWrapper.ARGS_KEY_BOOLEAN_IS_WRAPPED_BY_SCROLL_VIEW", false) ?: false

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val contentView = inflater.inflate(R.layout.fragment_user_comment_no_comment, container, false)

        if (activity != null) {
            // The account service is fetched on an IO thread, then the avatar load moves to the UI
            // thread. The activity is read again at that point because the fragment may have lost
            // it meanwhile.
            IoTaskRunner.getInstance().execute(object : Runnable {
                override fun run() {
                    val accountDelegate = MainApplication.getServiceManager().getService(ServiceKeys.accountKey) as AccountDelegate?
                    val activity = this@NoCommentFragment.activity
                    if (activity != null) {
                        activity.runOnUiThread(object : Runnable {
                            override fun run() {
                                // With no account, user info or avatar, load receives null.
                                Glide.with(contentView.findViewById<ShapedImageView>(R.id.shapedImageViewProfilePhoto))
                                        .load(accountDelegate?.currentAccount()?.userInfo?.avatar)
                                        .into(contentView.findViewById<ShapedImageView>(R.id.shapedImageViewProfilePhoto))
                            }

                        })
                    }
                }
            })

        }
        return scrollWrapper.wrapInScrollView(contentView)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Binding needs a resource already set in the parent view model; if none is there yet, the
        // edit text stays unbound. The resource type is passed as its raw value.
        getParentViewModel()?.resource?.value?.let { resource ->
            val resourceId = resource.resourceId
            val resourceType = resource.resourceType.value
            val editText = view.findViewById<AppCompatEditText>(R.id.appcompatEditTextInput)
            commentActions.bindCommentEditText(this, resourceId, resourceType, editText)
        }
    }

    /**
     * Every result is handed to the helper with its request and result codes, and the helper
     * decides what to do with it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        commentActions.handleActivityResult(this, requestCode, resultCode, data)
    }

    companion object {
        /**
         * Stores useWrapped under the same key that onCreate reads, so the two key strings must
         * stay identical.
         */
        fun newInstance(useWrapped: Boolean): NoCommentFragment {
            val fragment = NoCommentFragment()
            val bundle = Bundle()
            bundle.putBoolean("com.ximalaya.xmlyeducation.utils.view.ScrollViewWrapper.ARGS_KEY_BOOLEAN_IS_WRAPPED_BY_SCROLL_VIEW", useWrapped)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
