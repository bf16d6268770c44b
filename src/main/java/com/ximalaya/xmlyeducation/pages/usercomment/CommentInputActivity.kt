/*
 * Collects a comment or a reply to another user and reports the outcome to its caller through
 * setResult. onCreate reads the extras stored under the companion keys, stretches the window,
 * limits the text box and installs a key listener. In that listener, Back closes the screen and
 * Enter submits the text through ApiClient's addComment, which runs on the IO scheduler and is
 * observed on the main thread. Success returns RESULT_OK with the server JSON. Failure returns
 * code 2, and both results carry reply details when a reply target was given. The pending request
 * is kept in commentDisposable and disposed in onDestroy.
 */
package com.ximalaya.xmlyeducation.pages.usercomment

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatEditText
import android.text.InputFilter
import android.view.KeyEvent
import android.widget.FrameLayout
import android.widget.Toast
import android.view.WindowManager
import com.google.gson.JsonObject
import com.ximalaya.xmlyeducation.R
import com.ximalaya.xmlyeducation.bean.usercommon.ResourceType
import com.ximalaya.xmlyeducation.bean.usertrack.helper.SimpleTrackHelper
import com.ximalaya.xmlyeducation.network.ApiClient
import com.ximalaya.xmlyeducation.pages.usercomment.helper.CommentReplyHelper
import com.ximalaya.xmlyeducation.utils.ActivityTranslucentHelper
import com.ximalaya.xmlyeducation.views.LoadingDialogFragment
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class CommentInputActivity : AppCompatActivity() {
    companion object {
        /**
         * The qualified class name prefixes every extra key and the loading dialog tag, so these
         * keys are unique to this class.
         */
        private val className = CommentInputActivity::class.qualifiedName

        /**@EXTRA_KEY_STRING_USERNAME_REPLY_TO : String类型
         * 回复的用户的用户名；当回复指定用户时必须指定，否则请勿添加并置为NULL */
        val usernameReplyToKey = "$className.EXTRA_KEY_STRING_USERNAME_REPLY_TO"

        /**@EXTRA_KEY_STRING_USERID_REPLY_TO : Long类型
         * 回复的用户的用户Id；当回复指定用户时必须指定，否则请勿添加并置为NULL */
        val userIdReplyToKey = "$className.EXTRA_KEY_STRING_USERID_REPLY_TO"

        /**@EXTRA_KEY_LONG_COMMENT_ID_REPLY_TO : Long类型 回复的用户的评论Id；
         * 当回复指定用户的一级或多级评论时，必须指定，否则请勿添加并置为NULL*/
        val commentIdReplyToKey = "$className.EXTRA_KEY_LONG_COMMENT_ID_REPLY_TO"

        /**@EXTRA_KEY_LONG_ROOT_COMMENT_ID : Long类型
         * 当前楼的根评论的Id*/
        val rootCommentIdKey = "$className.EXTRA_KEY_LONG_ROOT_COMMENT_ID"

        /**@EXTRA_KEY_LONG_RESOURCE_ID : Long类型
         *当前评论的资源的Id，不同评论类型有不同的Id值 */
        val resourceIdKey = "$className.EXTRA_KEY_LONG_RESOURCE_ID"

        /**@EXTRA_KEY_INT_RESOURCE_TYPE : int类型
         * 当前评论的资源的类型，对应ResourceType的值 */
        val resourceTypeKey = "$className.EXTRA_KEY_INT_RESOURCE_TYPE"

        /**@EXTRA_KEY_STRING_COMMENT_TO_SHOW : String类型
         * 要在输入框中显示的被评论的文本，如果有被评论的文本则必须指定，否则置为null */
        val commentToShowKey = "$className.EXTRA_KEY_STRING_COMMENT_TO_SHOW"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Only exactly API level 26, not later levels, makes the activity translucent, and this
        // runs before super.onCreate.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            ActivityTranslucentHelper.makeTranslucent(this)
        }
        super.onCreate(savedInstanceState)
        //region 寻找传递过来的参数
        val resourceType = ResourceType.getResourceTypeBy(intent.getIntExtra(resourceTypeKey, -1))
        // -1L marks a missing resource id, which the Enter branch checks before submitting.
        val resourceId = intent.getLongExtra(resourceIdKey, -1L)
        // -1 becomes null, so addComment gets a null reply target and the reply extras in both
        // callbacks are skipped.
        val commentIdReplyTo = intent.getLongExtra(commentIdReplyToKey, -1L).run { if (this == -1L) null else this }
        val usernameReplyTo = intent.getStringExtra(usernameReplyToKey)
        val userIdReplyTo: Long? = intent.getLongExtra(userIdReplyToKey, -1L)
        val commentToShow = intent.getStringExtra(commentToShowKey)
        //endregion
        //region 拿到window的属性后将宽高设为MATCH_PARENT
        val windowLayoutParams = window.attributes ?: WindowManager.LayoutParams()
        windowLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT
        windowLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = windowLayoutParams
        //endregion
        setContentView(R.layout.activity_user_comment_input)
        //region 拿到EditText，设置文本长度限制
        val editText = findViewById<android.support.v7.widget.AppCompatEditText>(R.id.appcompatEditTextInput)
        // Caps the input at 200 characters; longer typed or pasted text is cut by the filter.
        editText.filters = arrayOf(InputFilter.LengthFilter(200))
        //endregion
        //region 若有要显示的文本则直接显示，没有的话为其编辑器设置hint
        if (commentToShow != null) {
            editText.setText(commentToShow)
            editText.setSelection(commentToShow.length)//光标自动移到末尾
        } else {
            // A hint appears only when there is no prefilled text, for example "回复 Tom:" when
            // replying to a user named Tom.
            editText.hint = if (usernameReplyTo != null) {
                "回复 $usernameReplyTo:"
            } else {
                "快来写下你的评论吧～"
            }
        }
        //endregion
        //region 区分返回和提交
        //返回：直接finish
        //提交：触发网络请求，在回调中返回结果
        editText.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Back closes the screen only on key-up; the key-down event is not consumed and
                // reaches the final false.
                if (event.action == KeyEvent.ACTION_UP) {
                    finish()
                    return@setOnKeyListener true
                }
            } else {
                // Enter is consumed on both down and up, so the EditText's own Enter handling
                // never runs, but only the up event submits.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.action == KeyEvent.ACTION_UP) {
                        // Submission needs both a resolved resource type and a real resource id.
                        if (resourceType != null && resourceId != -1L) {
                            val content = findViewById<AppCompatEditText>(R.id.appcompatEditTextInput).text.toString()
                            // Only a zero-length text is rejected; text made only of spaces is
                            // still sent.
                            if (content.isEmpty()) {
                                Toast.makeText(this, "评论内容为空", Toast.LENGTH_SHORT).show()
                            } else {
                                //region 网络请求，请求成功则传递结果，请求失败则以错误码返回
                                loadingDialog.show(supportFragmentManager, loadingDialogTag)
                                // The request is form-encoded. Its Disposable is stored so
                                // onDestroy can cancel it, and with it both callbacks.
                                commentDisposable = ApiClient.getInstance().serverApi.addComment("application/x-www-form-urlencoded; charset=UTF-8", resourceType.value, resourceId, content, commentIdReplyTo)
                                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                        .subscribe(Consumer { jsonString ->
                                            loadingDialog.dismiss()
                                            // The success result always carries the server
                                            // response as a JSON string; the cast expects the
                                            // response to be a JsonObject.
                                            val intent = Intent().apply {
                                                putExtra(CommentReplyHelper.userCommentJsonKey, (jsonString as JsonObject).toString())
                                                // Reply details are added only when both the target
                                                // comment id and the username came in; a top-level
                                                // comment returns just the JSON.
                                                if (commentIdReplyTo != null && usernameReplyTo != null) {
                                                    putExtra(CommentReplyHelper.isReplyKey, true)
                                                    putExtra(CommentReplyHelper.commentIdReplyToKey, commentIdReplyTo)
                                                    putExtra(CommentReplyHelper.userIdReplyToKey, userIdReplyTo)
                                                    putExtra(CommentReplyHelper.commentContentKey, content)
                                                }
                                            }
                                            // Logs a tracking event for the resource before the
                                            // result is returned.
                                            SimpleTrackHelper.instance.comentRecord(resourceId, 1)
                                            setResult(Activity.RESULT_OK, intent)
                                            finish()
                                        }, Consumer { throwable ->
                                            loadingDialog.dismiss()
                                            throwable.printStackTrace()
                                            //设置要回传回去的东西
                                            val intent = Intent().apply {
                                                if (commentIdReplyTo != null && usernameReplyTo != null) {
                                                    putExtra(CommentReplyHelper.isReplyKey, true)
                                                    putExtra(CommentReplyHelper.userIdReplyToKey, userIdReplyTo)
                                                    putExtra(CommentReplyHelper.commentContentKey, content)
                                                }
                                            }
                                            // The caller reads 2 as failure; unlike the success
                                            // result, this intent has no JSON or comment id.
                                            setResult(2, intent)
                                            finish()
                                        })
                                //endregion
                            }
                        } else {
                            showToast("错误的资源类型， 无法提交评论，请退出后重试")
                        }
                    }
                    return@setOnKeyListener true
                }
            }
            // Any other key is left to the EditText's default handling.
            false
        }
        //endregion
        //region  点击空白处也能结束当前界面
        findViewById<FrameLayout>(R.id.content).setOnClickListener {
            // A tap on the content frame closes the screen without setting a result.
            finish()
        }
        //endregion
    }

    override fun onPause() {
        super.onPause()
        // Turns off the transition animation on every pause, including the one caused by finish().
        overridePendingTransition(0, 0)
    }

    override fun onDestroy() {
        // Disposing first stops the callbacks from touching the dialog or calling setResult once
        // the activity is gone.
        commentDisposable?.dispose()
        super.onDestroy()
    }

    private var commentDisposable: Disposable? = null

    /**
     * One dialog is created on first submit and reused, and each callback dismisses it before
     * finishing.
     */
    private val loadingDialog: LoadingDialogFragment by lazy { LoadingDialogFragment() }
    private val loadingDialogTag = "${className}TAG.LOADING_DIALOG"

    private fun showToast(string: String) {
        Toast.makeText(this, string, Toast.LENGTH_SHORT).show()
    }
}
