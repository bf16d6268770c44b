/*
 * Drives a set-password screen: one password field, an eye icon that shows or hides the text, a
 * clear icon, and a finish button. A text watcher enables finish only once six or more characters
 * are entered and shows the clear icon while the field is not empty. Finish passes the text
 * unchanged to presenter.resetPassword, so the presenter must be assigned before finish is tapped.
 * The keyboard is brought up 500 ms after the view is created.
 */
package com.ximalaya.xmlyeducation.pages.login.password

import android.content.Context
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.ximalaya.xmlyeducation.R
import com.ximalaya.xmlyeducation.app.BaseLoaderFragment

//设置密码页面
class SetPasswordFragment : BaseLoaderFragment(),View.OnClickListener{
    //MVP
    lateinit var presenter: LoginContract.LoginPresenter

    private lateinit var passwordInput : EditText//密码输入框
    private lateinit var finishButton : TextView//完成按钮
    /**
     * Taken from the layout id ivClearNumber, which onClick also matches for this icon.
     */
    private lateinit var clearIcon : ImageView//清除图标
    private lateinit var eyeIcon : ImageView//眼睛图标
    private var passwordVisible = false//密码是否可见

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_set_password,container,false)
        passwordInput = root.findViewById(R.id.etPassword)
        finishButton = root.findViewById(R.id.toFinish)
        eyeIcon = root.findViewById(R.id.ivEye)
        clearIcon = root.findViewById(R.id.ivClearNumber)
        passwordInput.addTextChangedListener(passwordWatcher)
        finishButton.setOnClickListener(this)
        eyeIcon.setOnClickListener(this)
        clearIcon.setOnClickListener(this)
        // Waits 500 ms so the field is attached and can take focus before the keyboard is
        // requested.
        passwordInput.postDelayed(
                { toggleKeyboard(true) },
                500
        )
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    //输入密码内容监听器
    private val passwordWatcher = object : TextWatcher{
        override fun afterTextChanged(editable: Editable) {
            val pwd = editable.toString()
            // More than five means at least six characters: "abcde" keeps finish disabled,
            // "abcdef" enables it.
            finishButton.isEnabled = pwd.length > 5
            if (pwd.isNotEmpty()){
                clearIcon.visibility = View.VISIBLE
            }
            else{
                clearIcon.visibility = View.INVISIBLE
            }
        }

        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
        }

    }

    //控件点击事件监听器
    override fun onClick(v: View) {
        when(v.id){
            R.id.ivEye -> togglePasswordVisibility()
            R.id.toFinish -> submit()
            R.id.ivClearNumber -> initEmptyView()
        }
    }
    //显示/隐藏密码
    private fun togglePasswordVisibility(){
        if (passwordVisible){
            passwordVisible = false
            passwordInput.transformationMethod = PasswordTransformationMethod()
            // Changing the transformation method redraws the text, so this moves the cursor back
            // to the end.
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
                eyeIcon.setImageDrawable(ContextCompat.getDrawable(it,R.drawable.icon_eye))
            }
        }
    }

    //清空密码输入框
    private fun initEmptyView(){
        // Setting empty text fires passwordWatcher, which hides the clear icon and disables
        // finish.
        passwordInput.setText("")
    }

    //提交密码
    private fun submit(){
        val pwd = passwordInput.text.toString()
        // The password is only length-checked, through the button state, and is otherwise sent
        // unchanged.
        presenter.resetPassword(pwd)
    }

    //弹出/隐藏软键盘
    private fun toggleKeyboard(show: Boolean) {
        // Returns without doing anything if the fragment is detached or no input service is
        // available.
        val activity = activity ?: return
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager? ?: return
        if (show) {
            passwordInput.requestFocus()
            imm.showSoftInput(passwordInput, InputMethodManager.SHOW_IMPLICIT)
        } else {
            imm.hideSoftInputFromWindow(passwordInput.windowToken, 0)
        }
    }
}
