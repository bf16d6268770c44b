/*
 * Drives the SMS verification-code screen: the mobile number comes from the fragment arguments,
 * each typed character is mirrored into six digit boxes, and a full six-character entry is sent to
 * the presenter for verification. A 60-second CountDownTimer keeps the resend action disabled and
 * shows the remaining seconds, then re-enables it. handleError and handleThrowable route server
 * responses to a toast, a captcha dialog or a restarted countdown, and closing the captcha dialog
 * restarts the countdown too. The presenter must be assigned before onCreateView runs, because it
 * is lateinit and read there.
 */
package com.ximalaya.xmlyeducation.pages.login.password

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.LogUtils
import com.ximalaya.xmlyeducation.R
import com.ximalaya.xmlyeducation.app.BaseLoaderFragment
import com.ximalaya.xmlyeducation.network.error.ServerErrorCode
import com.ximalaya.xmlyeducation.network.error.ServerErrorWrapperException
import com.ximalaya.xmlyeducation.pages.login.captcha.CaptchaDialogView
import com.ximalaya.xmlyeducation.pages.login.captcha.CaptchaModel
import com.ximalaya.xmlyeducation.pages.login.captcha.CaptchaPresenter
import com.ximalaya.xmlyeducation.utils.ToastUtils

class InputVerifyCodeFragment : BaseLoaderFragment(), View.OnClickListener, CaptchaDialogView.DismissListener {
    /**
     * Must be set before the view is created; onCreateView reads it unconditionally and would
     * throw UninitializedPropertyAccessException otherwise.
     */
    lateinit var presenter: LoginContract.LoginPresenter
    private var actionView: TextView? = null
    /**
     * The six digit boxes in display order, filled by bindViews; while null, showDigits only logs.
     */
    private var numberViews: Array<out TextView>? = null
    private var codeInput: EditText? = null
    private var countDownTimer: CountDownTimer? = null
    private var mobile: String? = null
    private var code: String? = null
    /**
     * Set when a countdown finishes and cleared when a new one starts, so onCreateView can
     * re-enable the action on a rebuilt view.
     */
    private var canResend: Boolean = false
    private val codeLength = 6
    /**
     * Fields outlive view recreation, so this limits the initial send-or-countdown step in
     * onCreateView to the first view.
     */
    private var firstLoad = true
    // Mirrors the input into the digit boxes and submits once the code is complete
    private val textWatcher = object : TextWatcher {
        // Runs on every edit, including clearing, which blanks all boxes; each time the text
        // reaches exactly six characters a verify request goes out, so deleting and retyping the
        // last digit sends another one.
        override fun afterTextChanged(editable: Editable) {
            val text = editable.toString()
            this@InputVerifyCodeFragment.showDigits(editable.toString())
            if (text.length == codeLength) {
                this@InputVerifyCodeFragment.code = text
                this@InputVerifyCodeFragment.submitCode(text)
            }
        }

        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

        }

    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_input_vertify_code, container, false)


        val arguments = arguments
        if (arguments != null) {
            mobile = arguments.getString("mobile")
        }
        actionView = view.findViewById(R.id.tv_hint_action)
        codeInput = view.findViewById(R.id.et_code)
        val mobileView: TextView = view.findViewById(R.id.tv_mobile_number)
        mobileView.text = mobile
        // Clearing before the watcher is attached means this reset does not pass through
        // afterTextChanged.
        clearInput()
        actionView?.setOnClickListener(this)
        codeInput?.addTextChangedListener(textWatcher)
        bindViews(view)
        // Branches on the presenter's countdown value: 100 on the first view requests a new SMS
        // behind a progress dialog, 104 is replaced by 101 with no timer started, and otherwise
        // only the first view starts the 60-second countdown and shows the keyboard.
        if (presenter.getCountdown() == 100 && firstLoad) {
            showProgressDialog()
            presenter.resendSmsCode()
        } else if (presenter.getCountdown() == 104) {
            presenter.setCountdown(101)
        } else if (firstLoad) {
            // Posting through the EditText runs the keyboard request on the main thread once the
            // view is attached, 500 ms later.
            codeInput?.postDelayed(Runnable {
                setKeyboardVisible(true)
            }, 500)
            startCountDown()
        }
        firstLoad = false
        // Carries a finished countdown from an earlier view over to the newly inflated action
        // view.
        if (canResend) {
            actionView?.isEnabled = true
        }
        return view
    }

    private fun bindViews(view: View) {
        numberViews = arrayOf<TextView>(view.findViewById(R.id.tv_number_1),
                view.findViewById(R.id.tv_number_2),
                view.findViewById(R.id.tv_number_3),
                view.findViewById(R.id.tv_number_4),
                view.findViewById(R.id.tv_number_5),
                view.findViewById(R.id.tv_number_6)
        )
        // Repaints the boxes from the EditText's current text, so content kept across view
        // recreation shows again.
        val inputContent: String = codeInput?.text.toString()
        showDigits(inputContent)
    }

    private fun showDigits(content: String) {
        if (numberViews != null) {
            for (i in numberViews!!.indices) {
                // Boxes past the end of the text are blanked: for "12", boxes 0 and 1 show 1 and 2
                // and boxes 2 to 5 are empty; characters beyond the sixth have no box.
                if (i > content.length - 1) {
                    numberViews!![i].setText("")
                } else {
                    numberViews!![i].text = content[i].toString()
                }
            }
        } else {
            LogUtils.error("mTvNumbers is null")
        }
    }

    override fun onClick(v: View?) {
        if (v == null) {
            return
        }
        val viewId = v.id
        if (viewId == R.id.tv_hint_action) {
            resendCode()
        }
    }

    /**
     * Clearing first blanks the digit boxes through the watcher; the progress dialog is dismissed
     * in handleError and handleThrowable.
     */
    private fun resendCode() {
        clearInput()
        showProgressDialog()
        presenter.resendSmsCode()
    }

    public fun clearInput() {
        codeInput?.setText("")
    }

    /**
     * Cancels any running timer before creating a new one, so repeated calls leave a single
     * countdown; it ticks once per second for 60 seconds.
     */
    public fun startCountDown() {
        canResend = false
        actionView?.isEnabled = false
        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(60000, 1000) {
            override fun onTick(l: Long) {
                if (actionView != null) {
                    val format = getString(R.string.text_verify_format_delay)
                    // l is the remaining milliseconds, so 45300 shows as 45 through integer
                    // division.
                    val content: String = format.format(l / 1000)
                    actionView?.text = content
                }
                if (actionView != null) {
                    val context = context
                    // A detached fragment has no context; returning skips only the colour change,
                    // since the text is already set.
                    if (context == null) {
                        return
                    }
                    val color = ContextCompat.getColor(context, R.color.color_999999)
                    actionView?.setTextColor(color)
                }
            }

            override fun onFinish() {
                resetResendButton()
                // Dropping the reference makes the cancel in onDestroy a no-op once the timer has
                // run out.
                countDownTimer = null
                canResend = true
            }
        }
        countDownTimer?.start()
    }

    /**
     * Sets the resend text and main colour and enables the action; with no context it returns
     * early and leaves the enabled state unchanged.
     */
    private fun resetResendButton() {
        actionView?.setText(R.string.text_send_again)
        if (actionView != null) {
            val context = context
            if (context == null) {
                return
            }
            val color = ContextCompat.getColor(context, R.color.main_c1)
            actionView?.setTextColor(color)
        }
        actionView?.isEnabled = true
    }

    private fun submitCode(code: String) {
        showProgressDialog()
        val mobile: String? = mobile
        // Without a mobile number no verify request is made.
        if (mobile != null) {
            presenter.verifySmsCode(code, mobile)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling keeps onTick and onFinish from touching views after the fragment is
        // destroyed.
        countDownTimer?.cancel()
    }

    /**
     * Codes AccountNotExist, BookNotExist, CourseUndercarriage and BadServer toast the message and
     * re-enable resend at once; NeedImageIdentifyingCode opens the captcha dialog and re-enables
     * resend; any other code starts a fresh 60-second countdown.
     */
    fun handleError(retCode: Int, errorMessage: String) {
        dismissProgressDialog()
        codeInput?.postDelayed(Runnable { setKeyboardVisible(true) }, 500)
        if (retCode == ServerErrorCode.AccountNotExist.code ||
                retCode == ServerErrorCode.BookNotExist.code ||
                retCode == ServerErrorCode.CourseUndercarriage.code ||
                retCode == ServerErrorCode.BadServer.code) {
            ToastUtils.showToast(context, errorMessage, Toast.LENGTH_LONG)
            resetResendButton()
        } else if (retCode == ServerErrorCode.NeedImageIdentifyingCode.code) {
            showCaptchaDialog()
            resetResendButton()
        } else {
            startCountDown()
        }
    }

    private fun showCaptchaDialog() {
        val captchaView = CaptchaDialogView(context, mobile, this)
        val captchaPresenter = CaptchaPresenter(captchaView, CaptchaModel())
    }

    /**
     * Called by CaptchaDialogView when it closes; restarts the countdown and brings the keyboard
     * back.
     */
    override fun onDismissed() {
        startCountDown()
        codeInput?.postDelayed(Runnable {
            setKeyboardVisible(true)
        }, 500)
    }


    /**
     * Routes codes the same way as handleError, reading them from ServerErrorWrapperException,
     * where a missing message becomes an empty toast; any other throwable, including null, only
     * re-enables resend after the dialog is dismissed.
     */
    public fun handleThrowable(throwable: Throwable?) {
        if (throwable is ServerErrorWrapperException) {
            val retCode = throwable.serverRetCode
            if (retCode == ServerErrorCode.AccountNotExist.code ||
                    retCode == ServerErrorCode.BookNotExist.code ||
                    retCode == ServerErrorCode.CourseUndercarriage.code ||
                    retCode == ServerErrorCode.BadServer.code) {
                ToastUtils.showToast(context, throwable.serverExceptionMessage ?: "", Toast.LENGTH_LONG)
                resetResendButton()
            } else if (retCode == ServerErrorCode.NeedImageIdentifyingCode.code) {
                showCaptchaDialog()
                resetResendButton()
            } else {
                startCountDown()
            }
        }
        dismissProgressDialog()
        codeInput?.postDelayed(Runnable {
            setKeyboardVisible(true)
        }, 500)
        if (throwable !is ServerErrorWrapperException) {
            resetResendButton()
        }
    }


    private fun setKeyboardVisible(visible: Boolean) {
        val activity = activity
        if (activity != null) {
            // The lookup is cast to a nullable type, so a missing service skips both showing and
            // hiding.
            val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            if (manager != null && codeInput != null) {
                if (visible) {
                    codeInput?.requestFocus()
                    manager.showSoftInput(codeInput, InputMethodManager.SHOW_IMPLICIT)
                } else {
                    // Hiding needs the window token; every call in this class passes true, so this
                    // branch is not reached from here.
                    manager.hideSoftInputFromWindow(codeInput?.windowToken, 0)
                }
            }
        }
    }

    public override fun onDestroyView() {
        super.onDestroyView()

    }
}
