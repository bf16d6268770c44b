/*
 * Defines how a login/password presenter and its screen talk. The presenter sends login, SMS-code
 * and password-reset requests and reports each outcome through the view's show and hide callbacks,
 * usually with the server's result code and message. It also holds a countdown value for the view,
 * and detachView lets the view release itself.
 */
package com.ximalaya.xmlyeducation.pages.login.password

interface LoginContract {
    interface LoginPresenter {
        fun loginWithPassword(passport: String, password: String)

        fun resetPassword(password: String)

        fun requestSmsCode(phoneNumber: String)

        fun verifySmsCode(smsCode: String, phoneNumber: String)

        fun resendSmsCode()

        fun detachView()

        fun start() {}

        fun setCountdown(countdown: Int)

        fun getCountdown(): Int
    }

    interface LoginView {
        fun showSmsSendResult(code: Int, msg: String)

        fun showCodeSendResult(resultCode: Int, message: String)

        fun showSmsVerifyResult(code: Int, msg: String?, token: String?)

        fun showCodeSendError()

        fun showVerifyError()

        fun showLoading()

        fun showPhoneNumber(phoneNumber: String?)

        fun showResetFailure()

        fun showErrorMessage(errMsg: String)

        fun hideLoading()

        fun showResetResult(resultCode: Int, msg: String?)

        fun showNetworkError(throwable: Throwable?)

        fun hideSmsLoading()

        fun resetCountdownView()

        fun onLoginSuccess()

        fun showResetPassword()

        fun release()
    }
}
