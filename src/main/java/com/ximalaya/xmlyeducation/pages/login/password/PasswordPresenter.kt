/*
 * Runs SMS-code, password-login and password-reset requests for a LoginContract view, calling the
 * server API on an IO thread and delivering each result on the Android main thread. resetPassword
 * sends the stored phone number and token, so both must be set first, by a constructor, by
 * requestSmsCode and by setToken. A successful login is saved as the account before the view is
 * told.
 */
package com.ximalaya.xmlyeducation.pages.login.password

import com.ximalaya.xmlyeducation.network.ApiClient
import com.ximalaya.xmlyeducation.service.account.Account
import com.ximalaya.xmlyeducation.service.account.RemoteAccountDelegate
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PasswordPresenter : LoginContract.LoginPresenter {
    private var view: LoginContract.LoginView
    private val model: PasswordModel
    /**
     * Stays empty until a constructor or requestSmsCode supplies the number; resetPassword and
     * resendSmsCode send whatever is held here.
     */
    private var teleNumber: String = ""
    private var token: String = ""
    private var countdownSeconds: Int

    constructor(view: LoginContract.LoginView, count: Int) {
        this.view = view
        // Built once from the values at construction, so later changes to teleNumber or token do
        // not reach it.
        model = PasswordModel(teleNumber, token)
        countdownSeconds = count
    }

    constructor(_view: LoginContract.LoginView, number: String, count: Int) {
        view = _view
        teleNumber = number
        model = PasswordModel(number, token)
        countdownSeconds = count
    }

    constructor(view: LoginContract.LoginView, number: String, token: String, count: Int) {
        this.view = view
        this.teleNumber = number
        this.token = token
        model = PasswordModel(number, token)
        countdownSeconds = count
    }


    fun getView(): LoginContract.LoginView {
        return view
    }

    /**
     * Only this setter changes the token after construction; resetPassword reads it.
     */
    fun setToken(newToken: String) {
        this.token = newToken
    }

    fun setCountdownSeconds(countdownSeconds: Int) {
        this.countdownSeconds = countdownSeconds
    }

    fun getCountdownSeconds(): Int {
        return countdownSeconds
    }


    override fun resetPassword(password: String) {
        // Both callbacks hide the loading indicator; a network error shows the reset failure
        // instead of a server result.
        view.showLoading()
        ApiClient.getInstance().serverApi.modifyPassword(teleNumber, password
                , token)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    getView().hideLoading()
                    getView().showResetResult(it.ret, it.msg)
                }, {
                    getView().hideLoading()
                    getView().showResetFailure()
                })
    }

    override fun loginWithPassword(passport: String, password: String) {
        view.showLoading()
        ApiClient.getInstance().serverApi.login(passport, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    getView().hideLoading()
                    // A nonzero ret means the server rejected the login, so its message is shown
                    // and no account is stored.
                    if (it.ret != 0) {
                        getView().showErrorMessage(it.msg)
                        return@subscribe
                    }
                    // Sets the password status before the response is wrapped in Account and
                    // stored, so the saved account carries it.
                    it.data.pwdStatus = 1
                    RemoteAccountDelegate().setAccount(Account(it))
                    getView().onLoginSuccess()
                }, {
                    it.printStackTrace()
                    getView().hideLoading()
                    getView().showErrorMessage("登录失败")
                })
    }

    override fun resendSmsCode() {
        ApiClient.getInstance().serverApi.sendSmsCode(teleNumber, 4)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ getView().showSmsSendResult(it.ret, it.msg) },
                        { getView().showNetworkError(it) })
    }

    override fun requestSmsCode(phoneNumber: String) {
        // Kept so that resendSmsCode and resetPassword later use this number.
        teleNumber = phoneNumber
        ApiClient.getInstance().serverApi.sendSmsCode(teleNumber, 4)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ getView().showCodeSendResult(it.ret, it.msg) },
                        {
                            getView().showCodeSendError()
                        })
    }

    override fun verifySmsCode(smsCode: String, phoneNumber: String) {
        // Uses the number passed in, not teleNumber; the token, which may be null, goes to the
        // view rather than into this presenter.
        ApiClient.getInstance().serverApi.validateSmsCode(phoneNumber, 4, smsCode)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    getView().hideSmsLoading()
                    getView().showSmsVerifyResult(it.ret, it.msg, it.data?.token)
                }, {
                    getView().hideSmsLoading()
                    getView().showVerifyError()
                })
    }

    override fun getCountdown(): Int {
        return countdownSeconds
    }

    override fun setCountdown(countdown: Int) {
        countdownSeconds = countdown
    }

    override fun detachView() {
        // Only asks the view to release; field values and running requests are left as they are.
        view.release()
    }
}
