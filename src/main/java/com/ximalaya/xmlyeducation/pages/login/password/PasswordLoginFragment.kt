/*
 * Drives a login screen where the user types a phone number and a password, then hands both to the
 * presenter. The two text watchers keep the validPhone and ready flags up to date and enable the
 * login button only when both are true. Each change to the number is reformatted through
 * AppHelper, and the formatEnabled flag stops that rewrite from reformatting again. The presenter
 * and view must be assigned before the fragment resumes or a button is clicked. Clicks go through
 * one onClick switch to show or hide the password, clear a field, log in, or open password reset.
 */
package com.ximalaya.xmlyeducation.pages.login.password

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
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
import com.ximalaya.xmlyeducation.utils.AppHelper
import com.ximalaya.xmlyeducation.utils.ToastUtils

//密码输入、登录页面
class PasswordLoginFragment : BaseLoaderFragment(),View.OnClickListener {
    //MVP
    lateinit var presenter: LoginContract.LoginPresenter
    /**
     * Receives the reset-password request. It is lateinit, so it must be assigned before the reset
     * text is tapped.
     */
    lateinit var view: LoginContract.LoginView

    private lateinit var numberInput: EditText//手机号码输入框
    private lateinit var passwordInput: EditText//密码输入框
    private lateinit var loginButton: TextView//登录按钮
    private lateinit var eyeIcon: ImageView//小眼睛图标
    private lateinit var clearNumberIcon: ImageView//清除手机号输入内容图标
    private lateinit var clearPasswordIcon: ImageView//清除密码输入内容图标
    private lateinit var resetPasswordView: TextView//重置密码文字
    /**
     * Length of the formatted number after the last reformat. formatNumber compares it with the
     * new raw length to tell typing from deleting.
     */
    private var lastNumberLength: Int = 0//记录上一次手机输入框内内容长度
    private var passwordVisible: Boolean = false//密码是否可见
    private var validPhone = false//手机号是否有效
    private var ready = false//密码是否有效
    /**
     * Set to false just before formatNumber rewrites the text. The rewrite fires the watcher once
     * more, and that call only flips this flag back instead of formatting again.
     */
    private var formatEnabled = true//下一次内容变化时是否需要格式化手机号

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_password_login, container, false)
        numberInput = root.findViewById(R.id.etNumber)
        passwordInput = root.findViewById(R.id.etPassword)
        loginButton = root.findViewById(R.id.toLogin)
        eyeIcon = root.findViewById(R.id.ivEye)
        clearNumberIcon = root.findViewById(R.id.ivClearNumber)
        clearPasswordIcon = root.findViewById(R.id.ivClearPassword)
        resetPasswordView = root.findViewById(R.id.tvResetPassword)
        // The watchers are property initializers, so they exist when the object is built, before
        // onCreateView runs.
        numberInput.addTextChangedListener(numberWatcher)
        passwordInput.addTextChangedListener(passwordWatcher)
        loginButton.setOnClickListener(this)
        eyeIcon.setOnClickListener(this)
        clearNumberIcon.setOnClickListener(this)
        clearPasswordIcon.setOnClickListener(this)
        resetPasswordView.setOnClickListener(this)
        // Delays focus and the keyboard by 500 ms so the view is laid out and attached before
        // showSoftInput is called.
        numberInput.postDelayed(
                { toggleKeyboard(true) },
                500
        )

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // presenter is lateinit, so this throws if it was not assigned before the first resume.
        presenter.start()
    }

    //输入手机号码时内容监听器
    private val numberWatcher = object : TextWatcher{
        override fun afterTextChanged(s: Editable) {
            handleNumberChanged(s)
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

    }

    //输入密码时内容监听器
    private val passwordWatcher = object: TextWatcher{
        override fun afterTextChanged(s: Editable) {
            val pwd = s.toString()
            // Six or more characters count as ready: "12345" keeps the button off, "123456" turns
            // it on if the phone is also valid.
            ready = pwd.length >= 6
            loginButton.isEnabled = ready && validPhone
            if (pwd.isNotEmpty()){
                clearPasswordIcon.visibility = View.VISIBLE
            }
            else{
                clearPasswordIcon.visibility = View.INVISIBLE
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

    }

    //控件点击事件监听器
    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivEye -> initEmptyView()
            R.id.toLogin -> login()
            R.id.ivClearNumber -> numberInput.setText("")
            R.id.ivClearPassword -> passwordInput.setText("")
            R.id.tvResetPassword -> view.showResetPassword()
        }
    }

    //显示/隐藏密码
    private fun initEmptyView(){
        if (passwordVisible){//已显示密码
            passwordVisible = false
            passwordInput.transformationMethod = PasswordTransformationMethod()
            // Swapping the transformation method redraws the text, so this puts the cursor back at
            // the end.
            passwordInput.setSelection(passwordInput.text.toString().length)
            context?.let {
                eyeIcon.setImageDrawable(ContextCompat.getDrawable(it,R.drawable.icon_closeeye))
            }
        }
        else{
            passwordVisible = true
            passwordInput.transformationMethod = null
            passwordInput.setSelection(passwordInput.text.toString().length)
            context?.let {
                eyeIcon.setImageDrawable(ContextCompat.getDrawable(it,R.drawable.icon_eye) )
            }
        }
    }

    //登录
    private fun login(){
        // The number is shown with spaces, so the spaces are removed before the digit check and
        // before it is sent.
        val mobile =numberInput.text.toString().replace(" ","")
        //判断是否是纯数字手机号
        if(!TextUtils.isDigitsOnly(mobile)){
            ToastUtils.showToast(context,"不是数字手机号", Toast.LENGTH_SHORT)
            return
        }

        val pwd = passwordInput.text.toString()
        presenter.loginWithPassword(mobile,pwd)
    }

    //弹出/隐藏软键盘
    private fun toggleKeyboard(show: Boolean) {
        // Returns quietly if the fragment is no longer attached or the input service is missing.
        val activity = activity ?: return
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager? ?: return
        if (show) {
            numberInput.requestFocus()
            imm.showSoftInput(numberInput, InputMethodManager.SHOW_IMPLICIT)
        } else {
            imm.hideSoftInputFromWindow(numberInput.windowToken, 0)
        }
    }

    //手机号输入内容变化处理
    private fun handleNumberChanged(editable: Editable) {
        val str = editable.toString()
        val length = str.length
        if(length>0){//输入框不为空
            clearNumberIcon.visibility = View.VISIBLE
        }
        else{
            clearNumberIcon.visibility = View.INVISIBLE
        }
        // Valid means exactly 11 characters once spaces are removed, for example "138 0013 8000"
        // has 11 digits. The format itself is not checked here.
        validPhone = str.replace(" ", "").length == 11
        loginButton.isEnabled = validPhone && ready
        // When formatNumber calls setText, this watcher runs again with formatEnabled false, so it
        // resets the flag and stops. That prevents endless recursion.
        if (formatEnabled) {
            formatNumber(str)
        } else {
            formatEnabled = true
        }
    }

    //格式化手机号并调整光标位置
    @SuppressLint("SetTextI18n")
    private fun formatNumber(str: String) {
        formatEnabled = false
        val length = str.length
        val phone = str.replace(" ", "")

        val formattedPhone = AppHelper.formatMobileNumber(phone)
        // Read before setText, because replacing the text moves the cursor.
        val selectionEnd = numberInput.selectionEnd

        numberInput.setText(formattedPhone)
        val editable = numberInput.text
        try {
            // If the raw text grew, the user typed, so the cursor goes to the end. If it shrank,
            // the old cursor position is kept so deleting inside the number does not jump.
            if (length > lastNumberLength) {
                numberInput.setSelection(editable.length)
            } else {
                numberInput.setSelection(selectionEnd)
            }
        } catch (e: IndexOutOfBoundsException) {
            numberInput.setSelection(editable.length)
        }

        lastNumberLength = editable.length
    }
}
