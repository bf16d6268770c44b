/*
 * Hosts the SMS-code login screen. As the user types a mobile number, it is spaced into groups and
 * checked, and the next button is enabled only for a valid number. A code request then goes
 * through the presenter, while a one-minute timer blocks repeated requests. Presenter results come
 * back through the LoginView methods: errors become toasts, a captcha requirement opens a captcha
 * dialog, and the other steps open further pages through view intents. finishLogin picks the next
 * page from the account's learning stage and closes this screen. A soft-keyboard helper lifts the
 * form above the keyboard.
 */
package com.ximalaya.xmlyeducation.pages.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextPaint;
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

import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.AndroidUtils;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseNoToolbarLoaderActivity;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.xmlyeducation.config.AppConfig;
import com.ximalaya.xmlyeducation.pages.login.captcha.CaptchaDialogView;
import com.ximalaya.xmlyeducation.pages.login.captcha.CaptchaModel;
import com.ximalaya.xmlyeducation.pages.login.captcha.CaptchaPresenter;
import com.ximalaya.xmlyeducation.service.account.AccountDelegate;
import com.ximalaya.xmlyeducation.taskdialog.TaskToastDialog;
import com.ximalaya.xmlyeducation.utils.StatusBarUtils;
import com.ximalaya.xmlyeducation.widgets.CustomDialog;
import com.ximalaya.xmlyeducation.utils.ToastUtils;

public class LoginActivity extends BaseNoToolbarLoaderActivity implements View.OnClickListener, CaptchaDialogView.DismissListener, LoginContract.LoginView{
    private EditText mobileInput;
    private View topImageView;
    private TextView loginButton, protocolTextView, passwordLoginTextView;
    private View deleteMobileButton, outsideTouchView, containerView;
    private Dialog loadingDialog;
    private LoginContract.LoginPresenter presenter;
    private CountDownTimer countDownTimer;
    private SoftKeyboardHelper keyboardObserver;
    private View loginContentView;
    /**
     * Input length after the previous change, used to catch the exact moment the 3rd or 7th digit
     * is typed.
     */
    private int previousLength;
    /**
     * Space-free number saved once it passes validation; later sent to the verify-code page.
     */
    private String mobileNumber;
    /**
     * False while the resend countdown runs; countdownSeconds holds the seconds left for the retry
     * toast.
     */
    boolean canResend = true;
    long countdownSeconds = 0;//重新发送的倒计时

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The transparent status bar is applied only when dark status bar text is unsupported.
        if (!StatusBarUtils.isDarkStatusBarSupported(getWindow())) {
            StatusBarUtils.setTransparentStatusBar(this);
        }

        setContentView(R.layout.activity_login_v2);

        mobileInput = (EditText) findViewById(R.id.tv_mobile_number);
        topImageView = findViewById(R.id.layout_top_image);
        loginButton = (TextView) findViewById(R.id.to_login);
        deleteMobileButton = findViewById(R.id.delete_mobile);
        outsideTouchView = findViewById(R.id.toucher_outside_container);
        loginContentView = findViewById(R.id.login_content);
        protocolTextView = (TextView) findViewById(R.id.tv_protocol);
        passwordLoginTextView = (TextView) findViewById(R.id.tvLoginByPassword);
        containerView = findViewById(R.id.container);

        // Underlines the protocol text by setting the paint flag directly.
        TextPaint tp = protocolTextView.getPaint();
        tp.setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tp.setAntiAlias(true);
        protocolTextView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        deleteMobileButton.setOnClickListener(this);
        outsideTouchView.setOnClickListener(this);
        passwordLoginTextView.setOnClickListener(this);

        keyboardObserver = new SoftKeyboardHelper(this);
        keyboardObserver.setListener(new SoftKeyboardHelper.OnKeyboardChangeListener() {
            @Override
            public void onKeyboardChanged(boolean open, int keyboardHeight) {
                // On open, the header image is hidden (INVISIBLE keeps its space) and the form's
                // bottom margin becomes the keyboard height plus 30dp; on close the margin returns
                // to 100dp.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)loginContentView.getLayoutParams();
                topImageView.setVisibility(open ? View.INVISIBLE : View.VISIBLE);
                layoutParams.bottomMargin = open ? (keyboardHeight + AndroidUtils.dp2px(MainApplication.getInstance(), 30.0F))
                        : AndroidUtils.dp2px(MainApplication.getInstance(), 100.0F);
                loginContentView.setLayoutParams(layoutParams);
            }
        });

        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                deleteMobileButton.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
                int newLength = text.length();
                // Insert spaces after the 3rd and 7th digits
                if ((previousLength == 2 && newLength == 3) || (previousLength == 7 && newLength == 8)) {
                    mobileInput.setText(text + " ");
                    // Moves the cursor past the added space.
                    mobileInput.setSelection(newLength + 1);
                }
                previousLength = newLength;

                updateLoginButton();
            }
        });

        // The presenter object isn't kept here; the presenter field is filled only through
        // setPresenter, and onResume and sendVerifyCode rely on it.
        new CodeLoginPresenter(this, new LoginModelImpl());
    }

    @Override
    protected void onResume() {
        super.onResume();

        presenter.destroy();

        if (MainApplication.getInstance() instanceof MainApplication) {
            TaskToastDialog.Companion.getInstance().dismiss();
        }

    }

    @Override
    public void onPermissionResult(final int requestCode, int resultCode, final Object... objects) {
        super.onPermissionResult(requestCode, resultCode, objects);
        // Request 291 returning a non-zero result shows a non-cancelable dialog whose only button
        // calls onBackPressed.
        if (requestCode == 291 && resultCode != 0) {
            final CustomDialog.DialogBuilder dialogBuilder =
                    new CustomDialog.DialogBuilder(this);
            dialogBuilder.setTitle("您取消了授权，导致应用无法正确运行，请退出后重试并且授权给应用");
            dialogBuilder.setCancelable(false).setNegativeButton("退出应用", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            }).show();
        }
    }

    @Override
    protected void onDestroy() {

        // Cancelling keeps the timer from firing into a destroyed activity; the dialog and
        // keyboard listener are released for the same reason.
        if (null != countDownTimer) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (null != loadingDialog) {
            loadingDialog.dismiss();
        }
        if (null != keyboardObserver) {
            keyboardObserver.removeListener();
            keyboardObserver = null;
        }
        presenter = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The password-login entry reuses onLoginSuccess with no account or token, which only
            // opens the password page.
            case R.id.tvLoginByPassword: {//登陆
                onLoginSuccess(null, null);
                break;
            }
            case R.id.toucher_outside_container: {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
            }
            case R.id.delete_mobile: {
                mobileInput.setText("");
                break;
            }
            case R.id.to_login:{//下一步
                // The next button requests a code, subject to the resend lock.
                resendCode();
                break;
            }
            case R.id.tv_protocol: {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://common_web"));
                intent.putExtra("url", AppConfig.registerAgreementUrl);
                startActivity(intent);
                break;
            }
        }
    }

    /**
     * While locked, shows a toast with the seconds left; otherwise asks for a code and replaces
     * any running timer with a 60-second one ticking each second.
     */
    public void resendCode() {
        if (!canResend) {
            ToastUtils.showToast(this, this.countdownSeconds + "s" + "之后重试", Toast.LENGTH_SHORT);
            return;
        }

        //重新发送时初始时间设为0
        countdownSeconds = 0;

        sendVerifyCode();

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Each tick keeps canResend false and stores whole seconds left, e.g. 59500 ms left gives
        // 59.
        countDownTimer = new CountDownTimer(1000 * 60, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                canResend = false;
                countdownSeconds = millisUntilFinished / 1000;
            }

            @Override
            public void onFinish() {
                // Re-enables resending and drops the finished timer.
                stopCountdown();
                countDownTimer = null;
            }
        };
        countDownTimer.start();
    }

    /**
     * Also called from showError for code -1, so a failed send can be retried at once.
     */
    private void stopCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        canResend = true;
    }

    @Override
    public void setPresenter(LoginContract.LoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void clearStatus() {
        dismissProgressDialog();
    }

    @Override
    public void onSmsSent() {
        finishLogin();
    }

    @Override
    public void onLoginNeeded() {
        dismissProgressDialog();
        // The captcha dialog gets the number with spaces removed and this activity as its dismiss
        // listener, so closing it leads to onDismissed.
        CaptchaDialogView captchaDialogView = new CaptchaDialogView(this, mobileInput.getText().toString().replace(" ", ""), this);
        new CaptchaPresenter(captchaDialogView, new CaptchaModel());
    }

    @Override
    public void onDismissed() {
        // After the captcha dialog closes, the flow continues into startCountdown, which toasts
        // and opens the verify-code page.
        startCountdown();
    }

    @Override
    public void finishLogin() {
        // Records a launch event before leaving.
        SimpleTrackHelper.Companion.getInstance().launchRecord();

        AccountDelegate accountDelegate = (AccountDelegate) MainApplication.getInstance().getService("account");
        int learningStagesId = accountDelegate.currentAccount().getUserInfo().learningStagesId;
        String pageName = "main";
        // A learning stage of 0 or -1 routes to the study_class page instead of main.
        if (learningStagesId == 0 || learningStagesId == -1) {
            pageName = "study_class";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://" + pageName));
        // Marks the destination as opened from login.
        intent.putExtra("switch_source", "login");
        startActivity(intent);
        finish();
    }

    @Override
    public void startCountdown() {
        ToastUtils.showToast(MainApplication.getInstance(), getString(R.string.text_hint_code_sended), Toast.LENGTH_SHORT);
        // Opens the verify-code page with the validated mobileNumber and SMS type 6; this activity
        // stays open.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://verify_code"));
        intent.putExtra("mobile", mobileNumber);
        intent.putExtra("smsType", 6);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1001 returning RESULT_OK completes the login and closes this screen.
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                finishLogin();
                finish();
            }
        }
    }

    private void sendVerifyCode() {
        // The formatting spaces are removed before checking; an empty raw input gets the
        // empty-number message, and any other invalid input gets the format message.
        String rawMobile = mobileInput.getText().toString().trim();
        String mobile = rawMobile.replace(" ", "");

        if (!isValidMobile(mobile)) {
            ToastUtils.showToast(this, TextUtils.isEmpty(rawMobile) ? R.string.text_error_mobile_empty :
                    R.string.text_error_mobile_format, Toast.LENGTH_SHORT);
            return;
        }

        mobileNumber = mobile;
        // The progress dialog stays up until clearStatus, hideStatus or showError dismisses it.
        showProgressDialog();
        presenter.sendSms(mobileNumber);
    }

    @Override
    public void showError(int code, String error) {

        // Maps presenter error codes to messages; -1 also releases the resend lock, and -2302
        // switches to the captcha dialog. The progress dialog is dismissed afterwards in every
        // case.
        switch (code) {
            case -1001:
            case -2320:
                ToastUtils.showToast(this, code == -1001 ? R.string.text_error_mobile_format
                        : R.string.text_error_mobile_empty, Toast.LENGTH_SHORT);
                break;
            case -1:
                ToastUtils.showToast(this, error, Toast.LENGTH_SHORT);
                stopCountdown();
                break;
            case 604:
                ToastUtils.showToast(this, R.string.text_error_network, Toast.LENGTH_SHORT);
                break;
            case -2323:
            case -2322:
                ToastUtils.showToast(this, code == -2322 ? R.string.text_error_not_exists
                        : R.string.text_error_leave, Toast.LENGTH_SHORT);
                break;
            case -2321:
            case -2301:
                ToastUtils.showToast(this, code == -2301 ? R.string.text_error_code
                        : R.string.text_error_code_empty, Toast.LENGTH_SHORT);
                break;
            case -2302:
                onLoginNeeded();
                break;
            default:
                ToastUtils.showToast(this, error, Toast.LENGTH_SHORT);
                break;
        }

        dismissProgressDialog();
    }

    @Override
    public void showProgressDialog() {
        // Built lazily with a linearly rotating spinner; back presses and outside taps can't
        // cancel it.
        if (null == loadingDialog) {
            loadingDialog = new Dialog(this, R.style.dialog_loading);
            View view = LayoutInflater.from(this).inflate(R.layout.toast_loading_layout, null, false);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.animation_rotate);
            animation.setInterpolator(new LinearInterpolator());
            view.findViewById(R.id.loading).startAnimation(animation);
            loadingDialog.setContentView(view);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.show();
    }

    @Override
    public void dismissProgressDialog() {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
            // Clearing the reference means the next show builds a fresh dialog and restarts the
            // animation.
            loadingDialog = null;
        }
    }

    private boolean isValidMobile(String mobile) {
        // Accepts exactly 11 digits once the spaces are gone, e.g. the 13-character formatted
        // input.
        return mobile.length() == 11 && TextUtils.isDigitsOnly(mobile);
    }

    private void updateLoginButton() {
        // Same 11-digit rule as isValidMobile, so the button is enabled exactly when
        // sendVerifyCode would pass validation.
        String mobile = mobileInput.getText().toString().trim().replaceAll(" ", "");
        loginButton.setEnabled(mobile.length() == 11 && TextUtils.isDigitsOnly(mobile));
    }

    @Override
    public void onLoginSuccess(@Nullable String account, @Nullable String token) {
        // Opens the password page, adding the account and token extras only when they are
        // non-null.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://password"));
        if (null != account) {
            intent.putExtra("TELE_NUMBER", account);
        }
        if (null != token) {
            intent.putExtra("token", token);
        }
        LoginActivity.this.startActivity(intent);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void showStatus(int status, int errorId, String string, View.OnClickListener clickListener) {

    }

    @Override
    public void hideStatus() {
        dismissProgressDialog();
    }
}
