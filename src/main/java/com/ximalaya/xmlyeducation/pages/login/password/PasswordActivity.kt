/*
 * Hosts the password screens. The intent's TELE_NUMBER and token extras decide which fragment
 * first fills main_content and which mode number the PasswordPresenter is built with. All
 * fragments share that one presenter, which calls back into this activity as
 * LoginContract.LoginView, and those callbacks swap fragments, show toasts or finish. The mode
 * number, read back through getCountdownSeconds, changes during the flow and decides what follows
 * a successfully saved password.
 */
package com.ximalaya.xmlyeducation.pages.login.password

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.Toast
import com.ximalaya.xmlyeducation.R
import com.ximalaya.xmlyeducation.app.BaseFragmentStatusLoaderActivity
import com.ximalaya.xmlyeducation.app.MainApplication
import com.ximalaya.xmlyeducation.service.account.AccountDelegate
import com.ximalaya.xmlyeducation.utils.ToastUtils
import com.ximalaya.xmlyeducation.widgets.ToolbarHelper

class PasswordActivity : BaseFragmentStatusLoaderActivity<ToolbarHelper>(), View.OnClickListener, LoginContract.LoginView {
    override fun onCreate(savedInstanceState: Bundle?) {
        setFitStatusBar(false)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.acticity_password)
        val intent = intent
        val tele = intent.getStringExtra("TELE_NUMBER")
        val code = intent.getStringExtra("token")
        // With both extras empty, the activity starts at the password login page in mode 103. A
        // token without a phone number matches no branch, so no fragment is added.
        if (tele.isNullOrEmpty() && code.isNullOrEmpty()) {
            presenter = PasswordPresenter(this, 103)
            passwordLoginFragment = PasswordLoginFragment()
            passwordLoginFragment?.presenter = presenter
            passwordLoginFragment?.view = this
            addFragment(passwordLoginFragment ?: return)
        } else if (!tele.isNullOrEmpty() && code.isNullOrEmpty()) {
            // With only a phone number, the mode is 100. The verify-code fragment is prepared with
            // the number as its mobile argument but is not shown; only the show-number fragment is
            // added, while the field keeps the prepared fragment reachable for later callbacks and
            // release.
            presenter = PasswordPresenter(this, tele, 100)
            verifyCodeFragment = InputVerifyCodeFragment()
            val bundle = Bundle()
            bundle.putString("mobile", tele)
            verifyCodeFragment?.arguments = bundle
            verifyCodeFragment?.presenter = presenter
            showTeleNumberModifyPasswordFragment = ShowTeleNumberModifyPasswordFragment()
            showTeleNumberModifyPasswordFragment?.presenter = presenter
            addFragment(showTeleNumberModifyPasswordFragment ?: return)
        } else if (!tele.isNullOrEmpty() && !code.isNullOrEmpty()) {
            // With both a phone number and a token, the mode is 102 and the page goes straight to
            // setting the password.
            presenter = PasswordPresenter(this,
                    tele, code, 102)
            val fragment = SetPasswordFragment()
            fragment.presenter = presenter
            addFragment(fragment)
        }
    }

    private var verifyCodeFragment: InputVerifyCodeFragment? = null
    private var numberFragment: InputNumberFragment? = null
    private var passwordLoginFragment: PasswordLoginFragment? = null

    private var showTeleNumberModifyPasswordFragment: ShowTeleNumberModifyPasswordFragment? =
            null
    private lateinit var presenter: PasswordPresenter

    /**
     * Adds the fragment without a back-stack entry, so it stays underneath any later replacement.
     */
    private fun addFragment(fragment: Fragment) {
        val transaction = supportFragmentManager
                .beginTransaction()
        transaction
                .add(R.id.main_content, fragment)
        transaction.commit()
    }

    /**
     * Records the replacement under the given name, so a back press or popToPasswordLogin can
     * bring back the previous fragment.
     */
    private fun replaceFragment(fragment: Fragment, push: String?) {
        val transaction = supportFragmentManager
                .beginTransaction()
        transaction.replace(R.id.main_content, fragment)
        transaction.addToBackStack(push)
        transaction.commit()
    }

    /**
     * Looked up once by the "account" key; when it is null, the account update in showResetResult
     * does nothing.
     */
    private val accountService: AccountDelegate? = MainApplication.getInstance().getService("account") as AccountDelegate?

    override fun getTitleBar(): ToolbarHelper {
        // Built lazily on the first call, and the back button of the custom toolbar layout is
        // wired to onClick only then.
        if (titleBar == null) {
            val toolbar = findViewById<View>(R.id.toolbar_activity) as Toolbar
            titleBar = ToolbarHelper(toolbar, this, R.layout.layout_password_toolbar)
            titleBar.getCustomView().findViewById<View>(R.id.back)
                    .setOnClickListener(this)
        }
        return titleBar
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Uses the default back handling, which pops the fragment back stack first and
            // finishes the activity only when the stack is empty.
            R.id.back -> super.onBackPressed()
        }
    }

    override fun onLoginSuccess() {
        finish()
    }

    fun showSetPasswordSuccess() {
        ToastUtils.showToast(this, "设置成功", Toast.LENGTH_SHORT)
    }

    override fun showResetFailure() {
        ToastUtils.showToast(this, "设置失败", Toast.LENGTH_SHORT)
    }

    override fun showErrorMessage(msg: String) {
        ToastUtils.showToast(this, msg, Toast.LENGTH_SHORT)
    }

    override fun showSmsSendResult(code: Int, msg: String) {
        getVerifyCodeFragment().handleError(code, msg)
    }

    override fun showCodeSendResult(code: Int, msg: String) {
        numberFragment?.onResult(code, msg)
    }

    override fun showNetworkError(e: Throwable?) {
        getVerifyCodeFragment().handleThrowable(e)
    }

    /**
     * Falls back to a new instance when none has been stored, so callers never receive null.
     */
    private fun getVerifyCodeFragment(): InputVerifyCodeFragment {
        return verifyCodeFragment ?: InputVerifyCodeFragment()
    }

    fun showSetPasswordPage(password: String?) {
        getVerifyCodeFragment().dismissProgressDialog()
        val setFragment = SetPasswordFragment()
        // A null token leaves the presenter's token as it was.
        password?.let {
            presenter.setToken(it)
        }
        setFragment.presenter = presenter
        replaceFragment(setFragment, null)
    }

    override fun hideSmsLoading() {
        getVerifyCodeFragment().dismissProgressDialog()
    }

    /**
     * Starts the reset from the login page. The mode becomes 101, and the back-stack entry
     * "password_login" marks the point that popToPasswordLogin later returns to.
     */
    override fun showResetPassword() {
        numberFragment = InputNumberFragment()
        presenter.setCountdownSeconds(101)
        numberFragment?.presenter = presenter
        numberFragment?.view = this
        numberFragment?.let { replaceFragment(it, "password_login") }
    }

    override fun showPhoneNumber(tele: String?) {
        verifyCodeFragment = InputVerifyCodeFragment()
        val bundle = Bundle()
        bundle.putString("mobile", tele)
        verifyCodeFragment?.arguments = bundle
        verifyCodeFragment?.presenter = presenter

        verifyCodeFragment?.let { replaceFragment(it, null) }
    }

    fun popToPasswordLogin() {
        // POP_BACK_STACK_INCLUSIVE also removes the named entry itself, which restores the
        // fragment that was showing before the number input.
        supportFragmentManager.popBackStack("password_login", android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    override fun showCodeSendError() {
        numberFragment?.dismissProgressDialog()
        ToastUtils.showToast(this, "请求验证码失败", Toast.LENGTH_SHORT)
    }

    override fun showResetResult(code: Int, msg: String?) {
        when (code) {
            0 -> {
                showSetPasswordSuccess()
                val account = accountService?.currentAccount()
                // Marks the stored account with pwdStatus 1 and saves it through the account
                // service.
                account?.userInfo?.pwdStatus = 1
                accountService?.updateAccount(account)
                // What follows a successful change depends on how the page was entered
                when (presenter.getCountdownSeconds()) {
                    // Example: entered with a phone number only (100), the activity closes;
                    // entered with a phone number and a token (102), it finishes through
                    // onLoginSuccess; after a reset begun from login (101 turned into 104), the
                    // back stack returns to the login page. Other values, such as 103, leave the
                    // current page in place.
                    100 -> {
                        finish()
                    }
                    102 -> {
                        onLoginSuccess()
                    }
                    104 -> {
                        popToPasswordLogin()
                    }
                }
            }
            else -> {
                // A failure without a message shows nothing.
                msg ?: return
                ToastUtils.showToast(this, msg, Toast.LENGTH_SHORT)
            }
        }
    }

    override fun showVerifyError() {
        ToastUtils.showToast(this, "验证码验证失败", Toast.LENGTH_SHORT)
    }

    override fun showSmsVerifyResult(code: Int, msg: String?, token: String?) {
        when (code) {
            0 -> {
                showSetPasswordPage(token)
                // Only a reset begun from the login page (101) is moved to 104, so that a later
                // success pops back to login instead of closing the activity.
                if (presenter.getCountdownSeconds() == 101) {
                    presenter.setCountdownSeconds(104)
                }
            }
            else -> {
                msg ?: return
                ToastUtils.showToast(this, msg, Toast.LENGTH_SHORT)
            }
        }
    }

    override fun release() {
        // Adds the stored verify-code fragment on top of the content, if one was created.
        verifyCodeFragment?.let { addFragment(it) }
    }

    override fun hideLoading() {
        removeStatusFragment()
    }

    override fun resetCountdownView() {
    }

    companion object

}
