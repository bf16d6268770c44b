/*
 * Collects a phone number for the password reset flow and asks the presenter for an SMS code. A
 * text watcher runs after every edit: it toggles the clear button, enables Next only at 11
 * non-space characters and inserts spaces so the number reads 3-4-4. Next checks the input again,
 * shows a progress dialog, stores the number and calls requestSmsCode. The result comes back
 * through onResult, which closes that dialog and then, by code, shows a toast, opens a captcha
 * dialog or hands the number to view. The owner must set presenter and view before Next is tapped
 * or onResult arrives.
 */
package com.ximalaya.xmlyeducation.pages.login.password

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.ximalaya.xmlyeducation.R
import com.ximalaya.xmlyeducation.app.BaseLoaderFragment
import com.ximalaya.xmlyeducation.pages.login.captcha.CaptchaDialogView
import com.ximalaya.xmlyeducation.pages.login.captcha.CaptchaModel
import com.ximalaya.xmlyeducation.pages.login.captcha.CaptchaPresenter
import com.ximalaya.xmlyeducation.utils.ToastUtils

class InputNumberFragment : BaseLoaderFragment(), View.OnClickListener, CaptchaDialogView.DismissListener {

    lateinit var presenter: LoginContract.LoginPresenter
    lateinit var view: LoginContract.LoginView

    private lateinit var numberInput: EditText
    private lateinit var nextButton: TextView
    private lateinit var deleteButton: ImageView
    /**
     * This is the text length from the previous edit. A space is added only when the length grows
     * by exactly one past 2 or 7, so deleting across those points never adds the space back.
     */
    private var lastLength = 0
    /**
     * It is set only after a number passes validation, so onResult and the captcha dialog get the
     * 11 digits without spaces.
     */
    private var number: String? = null

    private val textWatcher = NumberTextWatcher()

    private inner class NumberTextWatcher : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
        override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
        override fun afterTextChanged(editable: Editable) {
            updateInputState(editable)
        }
    }

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val inflate =
            layoutInflater.inflate(R.layout.fragment_input_number_reset_password, viewGroup, false)
        numberInput = inflate.findViewById(R.id.etNumber)
        nextButton = inflate.findViewById(R.id.btn_Next)
        deleteButton = inflate.findViewById(R.id.delete_mobile)
        numberInput.addTextChangedListener(textWatcher)
        nextButton.setOnClickListener(this)
        deleteButton.setOnClickListener(this)
        // The keyboard opens 500 ms after inflation, and toggleKeyboard returns early if the
        // fragment has no activity by then.
        numberInput.postDelayed({
            toggleKeyboard(true)
        }, 500)
        return inflate
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_Next -> {
                submitNumber()
                return
            }

            R.id.delete_mobile -> {
                numberInput.setText("")
                return
            }
        }
    }

    private fun submitNumber() {
        val number = numberInput.text.toString().replace(" ", "")
        // Spaces are stripped first, so "138 1234 5678" passes. isDigitsOnly rejects non-digit
        // input that the 11-character enable check in updateInputState lets through.
        if (number.length == 11 && TextUtils.isDigitsOnly(number)) {
            showProgressDialog()
            this.number = number
            presenter.requestSmsCode(number)
        } else {
            ToastUtils.showToast(getContext(), "请输入11位数字手机号", Toast.LENGTH_LONG)
        }

    }

    private fun toggleKeyboard(show: Boolean) {
        // If the fragment is detached when the delayed call runs, it returns without touching the
        // keyboard.
        val activity = activity ?: return
        val inputMethodManager =
            activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        if (inputMethodManager != null) {
            if (show) {
                numberInput.requestFocus()
                inputMethodManager.showSoftInput(numberInput, InputMethodManager.SHOW_IMPLICIT)
            } else inputMethodManager.hideSoftInputFromWindow(
                numberInput.windowToken,
                0
            )
        }
    }

    private fun updateInputState(editable: Editable) {
        val str = editable.toString()
        val length = str.length
        if (length > 0) {
            deleteButton.visibility = View.VISIBLE
        } else {
            deleteButton.visibility = View.INVISIBLE
        }
        // Next is enabled at 11 characters once spaces are removed, and this check does not test
        // for digits.
        nextButton.isEnabled = str.replace(" ", "").length == 11
        formatPhoneNumber(str)
    }

    // Inserts a space after the 3rd and 7th digit while typing.
    @SuppressLint("SetTextI18n")
    private fun formatPhoneNumber(str: String) {
        val length = str.length
        // Typing "138" after "13" gives lastLength 2 and length 3, so the text becomes "138 " with
        // the cursor at 4. That setText runs this watcher again with length 4, which matches
        // nothing, and the outer call then stores lastLength 3. Later, "138 1234" (length 8 after
        // 7) becomes "138 1234 ".
        if (lastLength == 2 && length == 3 || lastLength == 7 && length == 8) {
            numberInput.setText("$str ")
            numberInput.setSelection(length + 1)
        }
        lastLength = length
    }

    fun onResult(i: Int, msg: String) {
        dismissProgressDialog()
        // Codes -2322, -1, -2304 and -2303 show the returned message as a toast, -2302 opens the
        // captcha dialog, and any other code goes on to show the number.
        when (i) {
            -2322, -1, -2304, -2303 -> {
                ToastUtils.showToast(context, msg, Toast.LENGTH_LONG)
            }

            -2302 -> {
                startResetFlow()
            }

            else ->
                view.showPhoneNumber(number)
        }
    }

    private fun startResetFlow() {
        // This fragment is passed as the dismiss listener, so closing the captcha dialog continues
        // through onDismissed.
        val captchaView = CaptchaDialogView(context, number, this)
        CaptchaPresenter(captchaView, CaptchaModel())
    }

    override
    /**
     * It takes the same next step as the default branch of onResult, reached once the captcha
     * dialog closes.
     */
    fun onDismissed() {
        view.showPhoneNumber(number)
    }

    override
    fun onDestroyView() {
        super.onDestroyView()
    }

}
