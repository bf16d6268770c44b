/*
 * Screen where the user enters the six-digit SMS code sent to a phone number passed in the intent.
 * It reads the mobile and smsType extras and mirrors the EditText into six digit boxes. When six
 * characters are typed, it routes login through a permission aspect that needs the phone-state
 * permission before doToLogin asks the presenter to log in. Presenter callbacks drive the screen:
 * a 60-second resend countdown, error toasts, a captcha dialog, and the password page. The timer
 * and dialog are cleaned up in onDestroy.
 */
package com.ximalaya.xmlyeducation.pages.login;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ximalaya.ting.android.permissions.NeedsPermission;
import com.ximalaya.ting.android.permissions.PermissionAspect;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseFragmentStatusLoaderActivity;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.pages.login.captcha.CaptchaDialogView;
import com.ximalaya.xmlyeducation.pages.login.captcha.CaptchaModel;
import com.ximalaya.xmlyeducation.pages.login.captcha.CaptchaPresenter;
import com.ximalaya.xmlyeducation.utils.ToastUtils;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.lang.annotation.Annotation;

public class VerifyCodeActivity extends BaseFragmentStatusLoaderActivity implements View.OnClickListener, CaptchaDialogView.DismissListener, LoginContract.LoginView {

    //验证码发送间隔：60秒
    private static final int CODE_SEND_INTERVAL = 60 * 1000;
    /**
     * Number of digit boxes; the text watcher checks for length 6 separately, so both must change
     * together.
     */
    private static final int CODE_COUNT = 6;
    //权限切面织入所需的连接点信息
    private static JoinPoint.StaticPart toLoginStaticPart;
    /**
     * Filled on first use by q and reused afterwards.
     */
    private static Annotation toLoginAnnotation;
    private TextView mobileNumberView;
    private TextView sendCodeView;
    private EditText codeInput;
    private TextView[] codeViews;
    private CountDownTimer countDownTimer;
    private String mobile;
    /**
     * -1 means the extra was absent, which makes onCreate finish the screen.
     */
    private int smsType = -1;
    private Dialog dialog;
    private LoginContract.LoginPresenter presenter;

    static {
        initStaticParts();
    }

    private static void initStaticParts() {
        Factory factory = new Factory("VerifyCodeActivity.java", VerifyCodeActivity.class);
        // Describes the toLogin method execution for the permission aspect; the signature strings
        // and position are fixed values passed to the AspectJ factory.
        toLoginStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "toLogin", "com.ximalaya.xmlyeducation.pages.login.VerifyCodeActivity", "", "", "", "void"),
                290);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_verify_code);
        mobile = this.getIntent().getStringExtra("mobile");
        smsType = this.getIntent().getIntExtra("smsType", -1);
        // With no phone number or SMS type there is nothing to verify, so the screen closes before
        // any view is looked up.
        if (TextUtils.isEmpty(mobile) || smsType == -1) {
            this.finish();
            return;
        }
        this.getTitleBar().setTitle("");

        mobileNumberView = this.findViewById(R.id.tv_mobile_number);
        mobileNumberView.setText(mobile);
        sendCodeView = this.findViewById(R.id.tv_hint_action);
        codeInput = this.findViewById(R.id.et_code);

        sendCodeView.setOnClickListener(this);

        initCodeViews();
        addCodeWatcher();

        // Posting with a 500 ms delay makes the focus and keyboard request run after onCreate has
        // returned.
        codeInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                toggleKeyboard(true);
            }
        }, 500);

        // destroy() on this presenter starts the view's countdown, so the resend link is disabled
        // for 60 seconds as soon as the screen opens. The presenter object is not kept in a local
        // field here.
        VerifyCodePresenter verifyCodePresenter = new VerifyCodePresenter(this, new LoginModelImpl());
        verifyCodePresenter.destroy();
    }

    private void addCodeWatcher() {
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String number = s.toString();
                showCode(s.toString());
                // Login is attempted each time the length becomes exactly 6, so deleting one digit
                // and typing it again triggers another attempt.
                if (number.length() == 6) {
                    onCodeComplete();
                }
            }
        });
    }

    private void onCodeComplete() {
        q();
    }

    private void showCode(String code) {
        char[] chars = code.toCharArray();
        for (int i = 0; i < codeViews.length; i++) {
            // Boxes past the typed length are cleared; e.g. "123" fills boxes 0 to 2 and blanks 3
            // to 5. Characters after the sixth are not shown.
            if (i > chars.length - 1) {
                codeViews[i].setText("");
            } else {
                codeViews[i].setText(chars[i] + "");
            }
        }
    }

    private void initCodeViews() {
        codeViews = new TextView[CODE_COUNT];
        codeViews[0] = (TextView) findViewById(R.id.tv_number_1);
        codeViews[1] = (TextView) findViewById(R.id.tv_number_2);
        codeViews[2] = (TextView) findViewById(R.id.tv_number_3);
        codeViews[3] = (TextView) findViewById(R.id.tv_number_4);
        codeViews[4] = (TextView) findViewById(R.id.tv_number_5);
        codeViews[5] = (TextView) findViewById(R.id.tv_number_6);

        // Brings the boxes in line with any text the EditText already holds.
        showCode(codeInput.getText().toString());
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops timer ticks from touching views after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        presenter = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_hint_action) {
            clearCode();
            // The input is cleared first, so the boxes empty before a new code is requested.
            sendVerifyCode();
        }
    }

    private void clearCode() {
        codeInput.setText("");
    }

    @Override
    public void setPresenter(LoginContract.LoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void showError(int errorType, String msg) {
        // Known codes map to fixed string resources; any other code shows the given msg. Example:
        // -2301 shows the wrong-code text and clears the input so the user can retype.
        switch (errorType) {
            case -1001:
            case -2320:
                ToastUtils.showToast(this, errorType == -1001
                        ? R.string.text_error_mobile_format : R.string.text_error_mobile_empty, Toast.LENGTH_SHORT);
                break;
            case -2301:
            case -2321:
                ToastUtils.showToast(this, errorType == -2301
                        ? R.string.text_error_code : R.string.text_error_code_empty, Toast.LENGTH_SHORT);
                clearCode();
                break;
            case -2322:
            case -2323:
                ToastUtils.showToast(this, errorType == -2322
                        ? R.string.text_error_not_exists : R.string.text_error_leave, Toast.LENGTH_SHORT);
                break;
            case -2302:
                // This code opens the captcha dialog instead of showing a toast.
                onLoginNeeded();
                break;
            case 604:
                ToastUtils.showToast(this, R.string.text_error_network, Toast.LENGTH_SHORT);
                break;
            default:
                ToastUtils.showToast(this, msg, Toast.LENGTH_SHORT);
                break;
        }
        // Runs after every branch, so a progress dialog shown by sendVerifyCode or login does not
        // stay up after an error.
        dismissProgressDialog();
    }

    private void toggleKeyboard(boolean show) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        if (imm == null || codeInput == null) {
            return;
        }

        if (show) {
            codeInput.requestFocus();
            imm.showSoftInput(codeInput, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
        }
    }

    @Override
    public void onSmsSent() {

        // Both presenters report a finished login through onSmsSent, so this closes the screen.
        finishLogin();
    }

    @Override
    public void onLoginNeeded() {
        this.dismissProgressDialog();
        // The presenter object is not stored. The dialog view refers back to this activity as its
        // dismiss listener.
        CaptchaDialogView view = new CaptchaDialogView(this, mobile, this);
        new CaptchaPresenter(view, new CaptchaModel());
    }

    @Override
    public void onDismissed() {
        // Closing the captcha dialog restarts the resend countdown.
        startCountdown();
    }

    @Override
    public void finishLogin() {
        toggleKeyboard(false);
        finish();
    }

    @Override
    public void startCountdown() {
        //设置按钮不可点击
        sendCodeView.setEnabled(false);
        // Any running timer is cancelled first, so two timers never update the link at once.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(CODE_SEND_INTERVAL, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows the remaining whole seconds; e.g. 59999 ms left displays 59.
                sendCodeView.setText(String.format(getString(R.string.text_verify_format_delay), millisUntilFinished / 1000));
                sendCodeView.setTextColor(getResources().getColor(R.color.color_999999));
            }

            @Override
            public void onFinish() {
                sendCodeView.setText(R.string.text_send_again);
                sendCodeView.setTextColor(getResources().getColor(R.color.main_c1));
                sendCodeView.setEnabled(true);
                // Clearing the field lets onDestroy and the next startCountdown skip cancelling a
                // finished timer.
                countDownTimer = null;
            }
        };
        countDownTimer.start();
        dismissProgressDialog();
    }

    @Override
    public void showStatus(int errorType, int msgRes, String msg, View.OnClickListener listener) {

    }

    @Override
    public void hideStatus() {

    }

    @Override
    public void clearStatus() {

    }

    private void sendVerifyCode() {
        String mobile = this.mobile;
        // isValidMobile already shows its own toast on failure, so nothing more is needed here.
        if (!isValidMobile(mobile)) {
            return;
        }
        showProgressDialog();
        // Relies on setPresenter having been called; presenter is null after onDestroy.
        presenter.sendSms(mobile);
    }

    /**
     * Body of the permission-checked login. The aspect reaches it through ToLoginInvoker, which
     * passes this activity and the join point.
     */
    static final void doToLogin(VerifyCodeActivity activity, JoinPoint joinPoint) {
        String mobile = activity.mobile;
        String code = activity.codeInput.getText().toString().trim();
        // Both checks show their own toast; e.g. an empty trimmed code shows the empty-code text
        // and sends nothing.
        if (!activity.isValidMobile(mobile) || !activity.isValidCode(code)) {
            return;
        }
        activity.presenter.login(mobile, code);
    }

    //经权限切面检查后执行 doToLogin；方法名需与下方反射查找的名字一致
    @NeedsPermission(permissions = "android.permission.READ_PHONE_STATE", proceedOnGrant = true)
    private void q() {
        // Builds an AspectJ join point and around-closure for toLogin and hands both to
        // PermissionAspect. With proceedOnGrant set, it proceeds to doToLogin once the phone-state
        // permission is held.
        try {
            JoinPoint joinPoint = Factory.makeJP(VerifyCodeActivity.toLoginStaticPart, this, this);
            PermissionAspect aspect = PermissionAspect.getInstance();
            Object[] args = {this, joinPoint};
            // The closure is linked to the join point with a fixed flags value, which yields the
            // ProceedingJoinPoint the aspect proceeds on.
            ProceedingJoinPoint proceedingJoinPoint = new ToLoginInvoker(args).linkClosureAndJoinPoint(69648);
            Annotation annotation = VerifyCodeActivity.toLoginAnnotation;
            // The reflective lookup runs only until the annotation is cached in the static field.
            if (annotation == null) {
                annotation = VerifyCodeActivity.class.getDeclaredMethod("q")
                        .getAnnotation(NeedsPermission.class);
                VerifyCodeActivity.toLoginAnnotation = annotation;
            }
            aspect.aroundRequestPermission(proceedingJoinPoint, (NeedsPermission) annotation);
        } catch (Throwable throwable) {
            // rethrow lets any throwable, checked or not, leave this method unchanged even though
            // it declares none.
            throw rethrow(throwable);
        }
    }

    private boolean isValidMobile(String number) {
        // Accepts exactly 11 digit characters; e.g. a 10-digit or +-prefixed number is rejected
        // with the format toast.
        if (number.length() == 11 && TextUtils.isDigitsOnly(number)) {
            return true;
        }
        ToastUtils.showToast(MainApplication.getInstance(), R.string.text_error_mobile_format, Toast.LENGTH_SHORT);
        return false;
    }

    private boolean isValidCode(String code) {
        // Only emptiness is checked here; normal input is already bounded by the length-6 trigger.
        if (code.length() == 0) {
            ToastUtils.showToast(MainApplication.getInstance(), R.string.text_error_code_empty, Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    @Override
    public void onLoginSuccess(@Nullable String passport, @Nullable String token) {
        // Opens the password page through an app-specific URI limited to this package. The phone
        // number and token are added only when they are present.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("bily://password"));
        intent.setPackage(getPackageName());
        if (passport != null) {
            intent.putExtra("TELE_NUMBER", passport);
        }
        if (token != null) {
            intent.putExtra("token", token);
        }
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets the presenter close this screen if the user is already logged in with a password;
        // the presenter must be set before the first resume.
        presenter.onResume();
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The generic cast makes the compiler treat the throw as unchecked. Nothing is ever
        // returned; the RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
