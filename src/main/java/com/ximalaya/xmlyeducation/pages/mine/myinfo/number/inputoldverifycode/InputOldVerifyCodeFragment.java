/*
 * Runs the step where the user confirms the current phone number with an SMS code. onCreateView
 * reads the number and a flag for an already sent code from the arguments. It then wires a hidden
 * EditText so each change is mirrored into six digit TextViews, and a full six-character entry
 * goes to the presenter for checking. A send reply arrives through onVerifyError, which starts a
 * 60 second resend countdown, shows a toast, or opens a captcha dialog. A check reply carrying a
 * token hands the token, code and number to the NumberStepListener.
 */
package com.ximalaya.xmlyeducation.pages.mine.myinfo.number.inputoldverifycode;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseLoaderFragment;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.bean.user.SmsCodeBean;
import com.ximalaya.xmlyeducation.pages.login.captcha.CaptchaDialogView;
import com.ximalaya.xmlyeducation.pages.login.captcha.CaptchaModel;
import com.ximalaya.xmlyeducation.pages.login.captcha.CaptchaPresenter;
import com.ximalaya.xmlyeducation.pages.mine.myinfo.number.NumberStepListener;
import com.ximalaya.xmlyeducation.widgets.CustomDialog;
import com.ximalaya.xmlyeducation.utils.ToastUtils;

/**
 * 描述：验证码输入界面<br/>
 */

public class InputOldVerifyCodeFragment extends BaseLoaderFragment
        implements View.OnClickListener, CaptchaDialogView.DismissListener,VerifyCodeContract.VerifyCodeView {
    private TextView sendCodeView;
    /**
     * The six digit slots filled by bindCodeViews; showCode writes into all six, so bindCodeViews
     * must run before the text watcher is attached.
     */
    private TextView[] codeViews;
    private EditText codeInput;
    private CountDownTimer countDownTimer;
    private String mobileNumber;//传入的手机号
    private String verifyCode;//输入的验证码
    /**
     * True only between showResendButton and the next startCountDown; onCreateView reads it to
     * decide whether to show the resend action.
     */
    private boolean canResend = false;
    /**
     * Set from a check reply that carries a token and passed on to the next step.
     */
    private String token;//接口拿到的Token
    private NumberStepListener numberModifier;// 步骤回调
    /**
     * Built by showLoading8 and released by hideLoading; each showLoading8 call replaces the
     * reference.
     */
    private CustomDialog loadingDialog7;


    private VerifyCodeContract.VerifyCodePresenter presenter;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_input_vertify_code, container, false);

        boolean smsCodeSended;// 验证码是否已经发送过

        //presenter
        presenter = new VerifyCodePresenterImpl(this,getActivity());


        Bundle arguments = getArguments();
        if (arguments != null) {
            mobileNumber = arguments.getString("new_old_tele_number");
            smsCodeSended = arguments.getBoolean("smscode", false);
            // With the arguments cleared, a later onCreateView on this same instance finds no
            // bundle. smsCodeSended then falls to false and the countdown is not restarted, while
            // mobileNumber keeps the value already stored in the field.
            setArguments(null);
        } else {
            smsCodeSended = false;
        }

        //view
        TextView textViewMobile = rootView.findViewById(R.id.tv_mobile_number);
        textViewMobile.setText(mobileNumber);
        sendCodeView = rootView.findViewById(R.id.tv_hint_action);
        codeInput = rootView.findViewById(R.id.et_code);
        //自动弹键盘
        codeInput.requestFocus();
        // The 500 ms delay runs after the view has been returned from onCreateView;
        // setKeyboardVisible does nothing while there is no Activity.
        codeInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                setKeyboardVisible(true);
            }
        }, 500);
        //绑定验证码
        bindCodeViews(rootView);
        //点击重新获取
        sendCodeView.setOnClickListener(this);
        //监听输入
        codeInput.addTextChangedListener(codeWatcher);
        //延迟弹出键盘
        initEmptyView();

        // presenter.destroy() calls back into this view's startCountDown. Otherwise the resend
        // action is shown only if canResend was left true on this instance, which on a fresh
        // instance it is not.
        if (smsCodeSended) {
            presenter.destroy();// 只开始计时
        } else {
            if (canResend) {
                showResendButton();
            }
        }

        return rootView;
    }



    /**
     * Schedules the same delayed keyboard request as onCreateView; it runs again after a send
     * reply or a captcha dismissal so the keyboard returns for the new code.
     */
    private void initEmptyView() {
        if (codeInput == null) {
            return;
        }
        codeInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                setKeyboardVisible(true);
            }
        }, 500);
    }

    /**
     * Empties the field on each restore; through codeWatcher that also blanks all six digit views.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        clearCodeInput();// 清空验证码
        super.onViewStateRestored(savedInstanceState);
    }





    //绑定验证码
    private void bindCodeViews(View root) {
        // Index order matters because showCode writes character i into codeViews[i].
        codeViews = new TextView[6];
        codeViews[0] = root.findViewById(R.id.tv_number_1);
        codeViews[1] = root.findViewById(R.id.tv_number_2);
        codeViews[2] = root.findViewById(R.id.tv_number_3);
        codeViews[3] = root.findViewById(R.id.tv_number_4);
        codeViews[4] = root.findViewById(R.id.tv_number_5);
        codeViews[5] = root.findViewById(R.id.tv_number_6);
        showCode(codeInput.getText().toString());
    }

    //逐位展示验证码数字
    private void showCode(String code) {
        char[] chars = code.toCharArray();
        for (int i = 0; i < codeViews.length; i++) {
            // Slots past the typed length are cleared: for "482", slots 0 to 2 show 4, 8 and 2 and
            // slots 3 to 5 become empty; characters beyond the sixth are not shown.
            if (i > chars.length - 1) {
                codeViews[i].setText("");
            } else {
                codeViews[i].setText(chars[i] + "");
            }
        }
    }


    //设置步骤回调接口
    public void setNumberModifier(NumberStepListener numberModifier) {
        this.numberModifier = numberModifier;
    }


    @Override
    public void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();// 关闭定时器
            countDownTimer = null;
        }
        super.onDestroy();
    }

    // 开始倒计时
    @Override
    public void startCountDown() {
        sendCodeView.setEnabled(false);// 禁止发送，直到倒计时结束
        canResend = false;// 被设置为不可重发的状态
        // Cancelling the old timer first keeps two timers from writing the label at once when a
        // send is repeated.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // 60000 ms in total with a tick every 1000 ms; onTick shows whole seconds left, so 59400
        // ms left displays 59.
        countDownTimer = new CountDownTimer(1000 * 60, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                sendCodeView.setText(String.format(getString(R.string.text_verify_format_delay), millisUntilFinished / 1000));
                sendCodeView.setTextColor(getResources().getColor(R.color.color_999999));
            }

            @Override
            public void onFinish() {
                showResendButton();
                countDownTimer = null;// 计时结束，释放资源
            }
        };
        countDownTimer.start();
    }

    //显示重新发送按钮
    private void showResendButton() {
        // Cancelling here stops a running timer from overwriting the resend text on a later tick.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        sendCodeView.setText(R.string.text_send_again);
        sendCodeView.setTextColor(getResources().getColor(R.color.main_c1));
        sendCodeView.setEnabled(true);
        canResend = true;
    }

    //点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_hint_action:
                clearCodeInput();//不管用户是否重新输入 都会清空验证码
                //重新发送验证码
                sendOldVerifyCode();
                break;
        }
    }



    //清除输入的验证码
    private void clearCodeInput() {
        codeInput.setText("");
    }


    //发送验证码
    private void sendOldVerifyCode() {
        String _mobileNumber = mobileNumber;
        if (!isValidMobile(_mobileNumber)) {
            return;
        }

        showLoading8();

        presenter.sendCode(_mobileNumber);

    }

    //检测手机号合法性
    private boolean isValidMobile(String mobile) {
        // Requires exactly 11 characters, all digits; anything else shows a format toast and sends
        // no request.
        boolean is11Length = mobile.length() == 11;
        boolean isAllDigits = TextUtils.isDigitsOnly(mobile);
        if (is11Length && isAllDigits) {
            return true;
        }
        ToastUtils.showToast(MainApplication.getInstance(), R.string.text_error_mobile_format, Toast.LENGTH_SHORT);
        return false;
    }





    /**
     * 处理发送验证码的返回码
     */

    @Override
    public void onVerifyError(int code,String msg) {
        hideLoading();
        // The presenter routes every send reply here, so any ret not listed below, success
        // included, falls to default and starts the countdown.
        switch (code) {
            case -2322:
            case -1:
            case -2304:
            case -2303: {
                ToastUtils.showToast(getContext(), msg, Toast.LENGTH_LONG);
                break;
            }
            // This code opens the captcha dialog instead; the countdown starts only when the
            // dialog reports dismissal through onDismissed.
            case -2302: {
                // 显示验证对话框
                startVoiceCode();
                break;
            }
            default: {
                startCountDown();// 开始倒计时，无法重发
                initEmptyView();
                break;
            }
        }
    }

    /**
     * 请求验证码失败
     */
    @Override
    public void onSendCodeFailed() {
        hideLoading();
        ToastUtils.showToast(attachedActivity, "请求验证码错误", Toast.LENGTH_LONG);
    }


    /**
     * 验证验证码失败
     */
    @Override
    public void onVerifyCodeFailed() {
        hideLoading();
        ToastUtils.showToast(attachedActivity, "验证码错误", Toast.LENGTH_LONG);

    }



    @Override
    public void onTokenReceived(SmsCodeBean data) {
        hideLoading();

        // A null reply only hides the loading dialog.
        if (data == null) {
            return;
        }

        int ret = data.ret;

        // These ret values show the server message but do not end the method; the token check
        // below still runs.
        switch (ret) {
            case -2322:
            case -2301:
            case -3: {
                ToastUtils.showToast(getContext(), data.msg, Toast.LENGTH_LONG);
                break;
            }
        }

        // Moving on needs a non-null token. Clearing the input goes through codeWatcher, which
        // blanks the digit views and submits nothing because the length is 0.
        if (data.data != null && data.data.token != null) {
            token = data.data.token;
            clearCodeInput();
            // numberModifier must be set through setNumberModifier before a token arrives;
            // verifyCode holds the six characters recorded in codeWatcher.
            numberModifier.showNewNumberStep(token,verifyCode,mobileNumber);
        }
    }


    //显示加载中
    private void showLoading8() {
        // Builds a cancelable dialog around a loading view that spins with a linear interpolator,
        // so the rotation speed is constant.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.toast_loading_layout, null, false);
        Animation rotateAnimation = android.view.animation.AnimationUtils.loadAnimation(getContext(), R.anim.animation_rotate);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        View viewById = contentView.findViewById(R.id.loading);
        viewById.startAnimation(rotateAnimation);

        loadingDialog7 = new CustomDialog.DialogBuilder(getContext())
                .setContentView(contentView)
                .setCancelable(true).create();
    }

    //隐藏加载中
    private void hideLoading() {
        // Only a showing dialog is dismissed and dropped; otherwise the reference stays until the
        // next showLoading8 replaces it.
        if (loadingDialog7 != null && loadingDialog7.isShowing()) {
            loadingDialog7.dismiss();
            loadingDialog7 = null;
        }
    }



    //监听验证码输入
    private TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String code = s.toString();
            showCode(s.toString());
            // Submission happens only at exactly 6 characters, and verifyCode is stored first so
            // onTokenReceived can pass it on. Every change, deletions included, refreshes the
            // digit views.
            if (code.length() == 6) {
                //输入完毕去提交验证码
                verifyCode = code;
                submitCode(code);
            }
        }
    };
    /**
     * 把验证码提交给服务器验证验证码正确性
     *
     * @param code 6位数验证码
     */
    private void submitCode(String code) {
        // The loading dialog is hidden by whichever of onTokenReceived or onVerifyCodeFailed the
        // presenter calls back.
        showLoading8();
        presenter.checkCode(mobileNumber,code);
    }

    /**
     * 显示验证对话框
     */
    private void startVoiceCode() {
        // The dialog receives this fragment as its DismissListener, which is how onDismissed gets
        // called.
        CaptchaDialogView captchaDialogView = new CaptchaDialogView(getContext(), mobileNumber, this);
        new CaptchaPresenter(captchaDialogView, new CaptchaModel());
    }

    /**
     * 验证对话框回调，开始倒计时
     */
    @Override
    public void onDismissed() {
        startCountDown();
        initEmptyView();
    }

    /**
     * 设置键盘弹出
     *
     * @param visible true-弹出
     */
    private void setKeyboardVisible(boolean visible) {
        // Returns without action when there is no Activity or no input view. Showing also requests
        // focus so SHOW_IMPLICIT targets codeInput.
        Activity activity = getActivity();
        if (activity == null || codeInput == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null || codeInput == null) {
            return;
        }
        if (visible) {
            codeInput.requestFocus();
            imm.showSoftInput(codeInput, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Hides the keyboard when the fragment leaves its Activity so it does not stay open over
        // the next screen.
        setKeyboardVisible(false);
    }






    /**
     * Left empty because onCreateView creates the presenter directly.
     */
    @Override
    public void setPresenter(VerifyCodeContract.VerifyCodePresenter presenter) {

    }
}
