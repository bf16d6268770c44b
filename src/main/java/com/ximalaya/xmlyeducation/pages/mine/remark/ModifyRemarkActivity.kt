/*
 * Turns the name-editing screen into a profile bio editor. onCreate lets the text field grow to
 * three lines and retitles the page, and submitName sends the entered text as the remark in a
 * user-info update. The screen closes with RESULT_OK only when the server returns the same remark;
 * any other reply or an error shows a failure toast.
 */
package com.ximalaya.xmlyeducation.pages.mine.remark

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle
import com.ximalaya.xmlyeducation.bean.user.UserInfoBean
import com.ximalaya.xmlyeducation.network.ApiClient
import com.ximalaya.xmlyeducation.pages.mine.myinfo.name.ModifyNameActivity
import com.ximalaya.xmlyeducation.utils.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ModifyRemarkActivity : ModifyNameActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        nameEdit.maxLines = 3
        nameEdit.hint = "请写一段简介吧"
        titleView.text = "个人简介"
    }

    override fun submitName() {
        val content = nameEdit.text.toString()
        // Empty input is rejected before any loading indicator or request starts.
        if (content.isEmpty()) {
            ToastUtils.showToast(this@ModifyRemarkActivity, "请输入新用户名", Toast.LENGTH_LONG)
            return
        }
        showLoading4()
        // The request is bound to this activity's lifecycle, so it is disposed at the matching
        // lifecycle event and no callback runs after that.
        updateRemark(content)?.run {
            subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(AndroidLifecycle.createLifecycleProvider(this@ModifyRemarkActivity).bindToLifecycle<UserInfoBean>())
                    .subscribe({
                        hideLoading()
                        // Success is judged by the echoed remark: submitting "hi" and getting back
                        // "hi" returns the text to the caller and closes the screen, while any
                        // other value counts as a failure.
                        if (it.data.remark == content) {
                            ToastUtils.showToast(this@ModifyRemarkActivity, "修改成功", Toast.LENGTH_LONG)
                            val data = Intent()
                            data.putExtra("new_emp_name", it.data.remark)
                            setResult(Activity.RESULT_OK, data)
                            finish()
                        } else {
                            ToastUtils.showToast(this@ModifyRemarkActivity, "修改失败", Toast.LENGTH_LONG)
                        }
                    }, {
                        hideLoading()
                        ToastUtils.showToast(this@ModifyRemarkActivity, "修改失败", Toast.LENGTH_LONG)
                    })
        }
    }

    private fun updateRemark(remark: String) = ApiClient.getInstance().serverApi.modifyUserInfo(null, null, remark)

    companion object
}
